/*
 * Holds one promotion entry read by Jackson from short JSON keys: a description, an image URL, a
 * button label and a description URL. Only toString reads these fields here.
 */
package com.ralnetra.android.hotelfinder.map.community;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CommunityPromotionData {

    @JsonProperty(value = "dt")
    private String mDescription;

    @JsonProperty(value = "ip")
    private String mImageUrl;

    @JsonProperty(value = "lt")
    private String mButtonLabel;

    @JsonProperty(value = "du")
    private String mDescriptionUrl;

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("{Description:").append(mDescription).append(",Image url:").append(mImageUrl).append(",Button label:").append(mButtonLabel)
        .append(",Description url:").append(mDescriptionUrl).append('}');

        return builder.toString();
    }
}
