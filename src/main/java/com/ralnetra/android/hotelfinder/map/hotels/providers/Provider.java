/*
 * A hotel provider record bound from JSON by short keys: an id, a name, three colour strings and a
 * logo URL template. Logo display is handed to the ProviderLogos singleton. The package-private
 * logo URL getter lets Providers register each URL for download when the list is updated.
 */
package com.ralnetra.android.hotelfinder.map.hotels.providers;

import android.widget.ImageView;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Hotel provider.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Provider {

    @JsonProperty("id")
    private int mId;

    @JsonProperty("nm")
    private String mProviderName;

    @JsonProperty("cl")
    private String mTextDetailsColor;

    @JsonProperty("gc")
    private String mBackgroundColor;

    @JsonProperty("bc")
    private String mBorderColor;

    @JsonProperty("lg")
    private String mLogoUrl;

    public String getName()
    {
        return mProviderName;
    }

    /**
     * Gives Jackson a no-argument constructor to create the object before it fills the annotated
     * fields.
     */
    public Provider() {
    }

    public Provider(final int id, final String providerName, final String textDetailsColor, final String backgroundColor, final String borderColor, final String logoUrl) {
        mId = id;
        mProviderName = providerName;
        mTextDetailsColor = textDetailsColor;
        mBackgroundColor = backgroundColor;
        mBorderColor = borderColor;
        mLogoUrl = logoUrl;
    }

    public int getId() {
        return mId;
    }

    /**
     * Shows the cached logo at once, or queues the view until a download started by a registerUrl
     * call for the same URL completes.
     */
    public void setLogo(final ImageView imageView) {
        final ProviderLogos providerLogos = ProviderLogos.getInstance();
        providerLogos.setLogo(imageView,mLogoUrl);
    }

    String getLogoUrl() {
        return mLogoUrl;
    }
}
