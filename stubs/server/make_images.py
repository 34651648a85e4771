# Writes the backend stand-in's placeholder images: small solid-colour PNG files in images/.
import os
import struct
import zlib

IMAGES = {
    # hotel photos
    "hotel-1.png": (320, 240, (33, 101, 172)),
    "hotel-2.png": (320, 240, (0, 137, 123)),
    "hotel-3.png": (320, 240, (63, 81, 181)),
    # room photo
    "room.png": (320, 240, (141, 110, 99)),
    # place photos
    "city.png": (320, 240, (130, 119, 23)),
    "place.png": (320, 240, (56, 142, 60)),
    "transport.png": (320, 240, (97, 97, 97)),
    # provider logos
    "provider-1.png": (96, 32, (198, 40, 40)),
    "provider-2.png": (96, 32, (255, 179, 0)),
    "provider-3.png": (96, 32, (106, 27, 154)),
    # promotion images
    "promo-1.png": (320, 160, (239, 108, 0)),
    "promo-2.png": (320, 160, (216, 27, 96)),
    "promo-3.png": (320, 160, (2, 136, 209)),
    "promo-4.png": (320, 160, (104, 159, 56)),
}


def chunk(kind, data):
    body = kind + data
    return struct.pack(">I", len(data)) + body + struct.pack(">I", zlib.crc32(body) & 0xFFFFFFFF)


def png(width, height, rgb):
    row = b"\x00" + bytes(rgb) * width
    header = struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", header)
            + chunk(b"IDAT", zlib.compress(row * height, 9)) + chunk(b"IEND", b""))


folder = os.path.join(os.path.dirname(os.path.abspath(__file__)), "images")
os.makedirs(folder, exist_ok=True)
for name, (width, height, rgb) in IMAGES.items():
    with open(os.path.join(folder, name), "wb") as out:
        out.write(png(width, height, rgb))
