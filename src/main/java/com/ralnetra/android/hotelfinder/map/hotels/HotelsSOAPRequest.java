/*
 * Fetches hotel data for a square area around a point with one SOAP call and returns it parsed as
 * HotelsData. execute builds the request (the box corners, locale and device and query details),
 * sends it through CustomHttpTransportSE with a HotelsDataParser, and casts the envelope body.
 * Without a network connection it returns null without trying. A failure outside the retry loop
 * also gives null, is logged remotely, and shows either the network dialog or an internal-error
 * dialog posted to the main thread. HotelsManager calls it from its updater thread, so the call
 * blocks.
 */
package com.ralnetra.android.hotelfinder.map.hotels;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.ralnetra.android.hotelfinder.R;
import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.constants.ConstRequests;
import com.ralnetra.android.hotelfinder.logger.MelonLog;
import com.ralnetra.android.hotelfinder.logger.RemoteLogger;
import com.ralnetra.android.hotelfinder.util.DialogBuilder;
import com.ralnetra.android.hotelfinder.util.Distance;
import com.ralnetra.android.hotelfinder.util.LogInfo;
import com.ralnetra.android.hotelfinder.util.Network;
import com.ralnetra.android.hotelfinder.util.StringUtils;

import java.net.SocketException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HotelsSOAPRequest {

  private static final String TAG = HotelsSOAPRequest.class.getSimpleName();

  /**
   * Execute the SOAP request.
   *
   * @param latitude  map center's latitude
   * @param longitude map center's longitude
   * @param culture   locale for the search
   * @return the {@link HotelsData} if successful, null otherwise
   */
  static HotelsData execute(double latitude, double longitude, String culture) {
    // Stays null unless the envelope body is reached.
    HotelsData data = null;
    if (Network.isConnectedToNetwork()) {
      try {
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER10);
        soapEnvelope.setOutputSoapObject(prepareSoapRequestObject(latitude, longitude, culture));
        // Turns on ksoap2's .NET compatibility mode for serializing the request.
        soapEnvelope.dotNet = true;

        CustomHttpTransportSE<HotelsData> httpTransport =
                new CustomHttpTransportSE<HotelsData>(ConstRequests.SOAP_URL,
                        new HotelsDataParser());

        // At most three calls; a success breaks out, and every caught exception costs one attempt.
        // For example, two timeouts and then a success make three calls.
        int retries = 0;
        while (retries < 3) {
          try {
            httpTransport.call(ConstRequests.SOAP_ACTION, soapEnvelope);
            break;
          } catch (SocketException ex) {
            MelonLog.i(TAG, "SocketException: " + ex.getMessage());
          } catch (SocketTimeoutException ex) {
            MelonLog.i(TAG, "SocketTimeoutException: " + ex.getMessage());
          } catch (SSLException ex) {
            MelonLog.i(TAG, "SSLException: " + ex.getMessage());
          } catch (Throwable ex) {
            MelonLog.wtf(TAG, StringUtils.getStackTrace(ex));
            RemoteLogger
                    .log(ex, null, "The SOAP request crashed in unexpected way");
          }
          retries++;
        }
        // Read even when all three attempts failed; if the body holds another type, the cast
        // throws into the outer catch.
        data = (HotelsData) soapEnvelope.bodyIn;
      } catch (Throwable ex) {
        MelonLog.e(Const.BENCHMARK_TAG, StringUtils.getStackTrace(ex));
        RemoteLogger.log(ex, null, null);
        // The network is checked again to choose which dialog to show.
        if (!Network.isConnectedToNetwork()) {
          Network.displayNetworkErrorDialog();
        } else {
          // crash proof
          Handler handler = new Handler(Looper.getMainLooper());
          handler.post(new Runnable() {

            @Override
            public void run() {
              DialogBuilder.showDialog(R.string.iternal_error, R.string.ok,
                      null, null, true);
            }
          });
        }
      }
    }
    return data;
  }

  private static SoapObject prepareSoapRequestObject(double latitude, double longitude,
                                                     String culture) {
    SoapObject request =
            new SoapObject(ConstRequests.SOAP_NAMESPACE, ConstRequests.SOAP_METHOD_NAME);

    // corners of a bounding box 100 km from the center: north-east and south-west
    LatLng northEast = Distance.addDistanceToPoint(latitude, longitude, Const.RADIUS_AROUND_CENTERPOINT, 45.0);
    // Bearing 45 raises both coordinates and bearing 225 lowers both, so south-west gives the
    // bottom and left edges and north-east gives the top and right.
    LatLng southWest = Distance.addDistanceToPoint(latitude, longitude, Const.RADIUS_AROUND_CENTERPOINT, 225.0);
    request.addProperty("latitudeBottom", String.valueOf(southWest.latitude));
    request.addProperty("longitudeLeft", String.valueOf(southWest.longitude));
    request.addProperty("latitudeTop", String.valueOf(northEast.latitude));
    request.addProperty("longitudeRight", String.valueOf(northEast.longitude));
    request.addProperty("culture", culture);
    // Device and query details travel as a nested object inside the request.
    request.addProperty("info", prepareSoapLogInfo());

    return request;
  }

  private static SoapObject prepareSoapLogInfo() {
    SoapObject info = new SoapObject();
    info.addProperty("QueryStamp", LogInfo.getQueryStamp());
    info.addProperty("DeviceUniqueId", LogInfo.getDeviceUniqueId());
    info.addProperty("DeviceName", LogInfo.getDeviceName());
    info.addProperty("AppVersion", LogInfo.getAppVersion());
    return info;
  }

}
