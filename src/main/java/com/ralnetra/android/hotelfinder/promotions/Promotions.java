/*
 * Maps a promotions service response onto Java objects: Jackson fills the list under "Promos" with
 * one Promotion per entry, reading the short keys dt, ip, lt and du into description, image URL,
 * button label and link, and skipping unknown keys. Promotion also has a four-argument constructor
 * for building entries in code, and its link getter fills in the URL's placeholders on each call.
 */
package com.ralnetra.android.hotelfinder.promotions;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralnetra.android.hotelfinder.communication.BaseResponse;

import java.util.LinkedList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Promotions extends BaseResponse {
    @JsonProperty("Promos")
    private final List<Promotion> mPromotions = new LinkedList<Promotion>();

    public List<Promotion> getPromotions() {
        return mPromotions;
    }

    @Override
    public String toString() {
        return mPromotions.toString();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Promotion {
        @JsonProperty("dt")
        private String mDescription;

        @JsonProperty("ip")
        private String mImageUrl;

        @JsonProperty("lt")
        private String mButtonLabel;

        @JsonProperty("du")
        private String mUrl;

        public String getDescription() {
            return mDescription;
        }

        public String getImageUrl() {
            return mImageUrl;
        }

        public String getButtonLabel() {
            return mButtonLabel;
        }

        /**
         * Fills the two placeholders on each call, so the stored value keeps them:
         * "{0}/promo?platform={1}" becomes "mobile/promo?platform=Android".
         */
        public String getUrl() {
            return mUrl.replace("{0}", "mobile").replace("{1}", "Android");
        }

        /**
         * Jackson uses this no-argument constructor to create entries while parsing.
         */
        public Promotion() {
        }

        public Promotion(String description, String imageUrl, String buttonLabel, String url) {
            mDescription = description;
            mImageUrl = imageUrl;
            mButtonLabel = buttonLabel;
            mUrl = url;
        }

        /**
         * Prints the stored URL, placeholders included, not the value getUrl returns.
         */
        @Override
        public String toString() {
            return "{" +
                    "Description: " + mDescription +
                    ", Image url: " + mImageUrl +
                    ", Button label: " + mButtonLabel +
                    ", Url: " + mUrl +
                    '}';
        }
    }
}
