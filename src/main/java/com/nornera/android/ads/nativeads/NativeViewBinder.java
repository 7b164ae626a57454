/*
 * Collects the views a native ad renders into: a container plus text and image subviews, either
 * set one by one or looked up from a NativeAdViewMapper. The nested Builder gathers them, and
 * build resolves the mapper ids against the container. It then validates the views with isValid
 * and either copies them into a NativeViewBinder or throws IllegalArgumentException. The resulting
 * binder only hands the views back through its getters.
 */
package com.nornera.android.ads.nativeads;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornera.android.ads.private_.ViewUtils;
import com.nornera.android.core.log.DevLogger;

public class NativeViewBinder
{

    private View mContainer;

    private TextView mTitle;

    private TextView mHighlight;

    private TextView mDescription;

    private TextView mCallToAction;

    private TextView mExpirationText;

    private ImageView mImage;

    private ImageView mIcon;

    /**
     * Copies the builder's views as they stand. build resolves the mapper and validates first, but
     * calling this public constructor directly skips both steps.
     */
    public NativeViewBinder(Builder builder)
    {
        mContainer = builder.container;
        mTitle = builder.title;
        mHighlight = builder.highlight;
        mDescription = builder.description;
        mCallToAction = builder.callToAction;
        mExpirationText = builder.expirationText;
        mImage = builder.image;
        mIcon = builder.icon;
    }

    public TextView getCallToAction()
    {
        return mCallToAction;
    }

    public View getContainer()
    {
        return mContainer;
    }

    public TextView getDescription()
    {
        return mDescription;
    }

    public TextView getExpirationText()
    {
        return mExpirationText;
    }

    public TextView getHighlightText()
    {
        return mHighlight;
    }

    public ImageView getIcon()
    {
        return mIcon;
    }

    public ImageView getImage()
    {
        return mImage;
    }

    public TextView getTitle()
    {
        return mTitle;
    }

    public static class Builder
    {

        private View container;

        private TextView title;

        private TextView highlight;

        private TextView description;

        private TextView callToAction;

        private TextView expirationText;

        private ImageView image;

        private ImageView icon;

        private NativeAdViewMapper viewMapper;

        /**
         * Looks up every subview by its mapper id inside the container. This replaces any view
         * passed to a setter, and a view is set to null when its id is not found. Does nothing
         * when no container is set, which leaves isValid to reject the builder.
         */
        private void extractViewsFromMapper()
        {
            if (container != null)
            {
                title = container.findViewById(viewMapper.getTitleId());
                description = container.findViewById(viewMapper.getDescriptionId());
                highlight = container.findViewById(viewMapper.getHighlightId());
                callToAction = container.findViewById(viewMapper.getCallToActionId());
                expirationText = container.findViewById(viewMapper.getExpirationTextId());
                image = container.findViewById(viewMapper.getImageId());
                icon = container.findViewById(viewMapper.getIconId());
            }
        }

        public NativeViewBinder build()
        {

            // The mapper is applied only at build time, so setMapper and the individual setters
            // can be called in any order. When a mapper is set, its lookups win over the setters.
            if (viewMapper != null)
                extractViewsFromMapper();

            if (isValid())
                return new NativeViewBinder(this);

            else
                throw new IllegalArgumentException(
                        "The container view can't be null and it " +
                                "is necessary to set at least the title label and either the " +
                                "icon or content image. Also, every subview must be a descendent of the container view.");
        }

        /**
         * Checks the views set on this builder:
         *
         * - The container view and the title label can't be null.
         * A missing icon and content image is only logged.
         *
         * - Every subview must be a descendent of the container view.
         *
         */
        public boolean isValid()
        {
            // The container is checked before the title, so a builder missing both logs only the
            // container error.
            if (container == null)
            {
                DevLogger.e("The container View cannot be null");
                return false;
            }
            else if (title == null)
            {
                DevLogger.e("The title TextView cannot be null");
                return false;
            }

            // A missing image and icon only logs an error; validation continues and can still
            // succeed.
            if (image == null && icon == null)
            {
                DevLogger.e("It is necessary to set either the icon or content image");
            }

            // The title is passed false and each of the other subviews true as the last argument.
            // The first failing check short-circuits the rest and returns false.
            if (!ViewUtils.isDescendant(container, title, false) ||
                    !ViewUtils.isDescendant(container, highlight, true) ||
                    !ViewUtils.isDescendant(container, description, true) ||
                    !ViewUtils.isDescendant(container, callToAction, true) ||
                    !ViewUtils.isDescendant(container, expirationText, true) ||
                    !ViewUtils.isDescendant(container, image, true) ||
                    !ViewUtils.isDescendant(container, icon, true))
            {
                return false;
            }

            return true;
        }

        public Builder setCallToAction(TextView callToAction)
        {
            this.callToAction = callToAction;
            return this;
        }

        public Builder setContainer(View container)
        {
            this.container = container;
            return this;
        }

        public Builder setDescription(TextView description)
        {
            this.description = description;
            return this;
        }

        public Builder setExpirationText(TextView expirationText)
        {
            this.expirationText = expirationText;
            return this;
        }

        public Builder setHighlight(TextView highlight)
        {
            this.highlight = highlight;
            return this;
        }

        public Builder setIcon(ImageView icon)
        {
            this.icon = icon;
            return this;
        }

        public Builder setImage(ImageView image)
        {
            this.image = image;
            return this;
        }

        /**
         * Stores the mapper only; the lookups happen in build, against whatever container is set
         * at that point.
         */
        public Builder setMapper(NativeAdViewMapper viewMapper)
        {
            this.viewMapper = viewMapper;
            return this;
        }

        public Builder setTitle(TextView title)
        {
            this.title = title;
            return this;
        }

    }

}
