/*
 * Holds one layout resource id for each text and image subview of a native ad layout. Ids are
 * gathered on the nested Builder and copied once into final fields, so a built mapper never
 * changes afterwards. NativeViewBinder.Builder reads them through the getters and looks each one
 * up with findViewById inside its container view.
 */
package com.nornera.android.ads.nativeads;

import android.support.annotation.IdRes;
import android.view.View;

public class NativeAdViewMapper
{

    @IdRes
    private final int mTitleId;

    @IdRes
    private final int mDescriptionId;

    @IdRes
    private final int mHighlightId;

    @IdRes
    private final int mCallToActionId;

    @IdRes
    private final int mExpirationTextId;

    @IdRes
    private final int mImageId;

    @IdRes
    private final int mIconId;

    /**
     * Copies every id from the builder, including any still at View.NO_ID. Later calls to the
     * builder's setters do not change a mapper that is already built.
     */
    public NativeAdViewMapper(Builder builder)
    {
        mTitleId = builder.titleId;
        mDescriptionId = builder.descriptionId;
        mHighlightId = builder.highlightId;
        mCallToActionId = builder.callToActionId;
        mExpirationTextId = builder.expirationTextId;
        mImageId = builder.imageId;
        mIconId = builder.iconId;
    }

    public int getCallToActionId()
    {
        return mCallToActionId;
    }

    public int getDescriptionId()
    {
        return mDescriptionId;
    }

    public int getExpirationTextId()
    {
        return mExpirationTextId;
    }

    public int getHighlightId()
    {
        return mHighlightId;
    }

    public int getIconId()
    {
        return mIconId;
    }

    public int getImageId()
    {
        return mImageId;
    }

    public int getTitleId()
    {
        return mTitleId;
    }

    /**
     * Each setter stores its id and returns the same builder, so calls chain. For example,
     * setTitleId(a).setIconId(b).build() yields a mapper whose other five ids stay View.NO_ID.
     * build can be called more than once, and each call yields a separate mapper.
     */
    public static class Builder
    {

        /**
         * Every id is View.NO_ID until its setter is called. The binder passes it to findViewById
         * unchanged.
         */
        @IdRes
        private int titleId = View.NO_ID;

        @IdRes
        private int descriptionId = View.NO_ID;

        @IdRes
        private int highlightId = View.NO_ID;

        @IdRes
        private int callToActionId = View.NO_ID;

        @IdRes
        private int expirationTextId = View.NO_ID;

        @IdRes
        private int imageId = View.NO_ID;

        @IdRes
        private int iconId = View.NO_ID;

        public NativeAdViewMapper build()
        {
            return new NativeAdViewMapper(this);
        }

        public Builder setCallToActionId(int callToActionId)
        {
            this.callToActionId = callToActionId;
            return this;
        }

        public Builder setDescriptionId(int descriptionId)
        {
            this.descriptionId = descriptionId;
            return this;
        }

        public Builder setExpirationTextId(int expirationTextId)
        {
            this.expirationTextId = expirationTextId;
            return this;
        }

        public Builder setHighlightId(int highlightId)
        {
            this.highlightId = highlightId;
            return this;
        }

        public Builder setIconId(int iconId)
        {
            this.iconId = iconId;
            return this;
        }

        public Builder setImageId(int imageId)
        {
            this.imageId = imageId;
            return this;
        }

        public Builder setTitleId(int titleId)
        {
            this.titleId = titleId;
            return this;
        }

    }

}
