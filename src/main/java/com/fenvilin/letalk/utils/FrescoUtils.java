/*
 * Helpers that bind images to Fresco SimpleDraweeView widgets. Local files and sized requests go
 * through loadResizedImage, which builds an ImageRequest with ResizeOptions and installs a new
 * controller on the view. The avatar and placeholder helpers build a GenericDraweeHierarchy with a
 * scale type, optional circular rounding, and placeholder and failure drawables, set it on the
 * view, and then set the image URI (setImageOrDefaultHolder skips this when the URL is empty).
 * Because the hierarchy is set before the URI, the placeholder is shown while the image loads and
 * the failure drawable appears if loading fails. Two uri helpers rewrite paths on the image host
 * to request resized or density-specific variants.
 */
package com.fenvilin.letalk.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.fenvilin.letalk.LeTalkApplication;
import com.fenvilin.letalk.R;
import com.fenvilin.libs.utils.DensityUtils;

public class FrescoUtils {

    public static void loadLocalImage(SimpleDraweeView simpleDraweeView, String imagePath) {
        if (simpleDraweeView != null && !TextUtils.isEmpty(imagePath)) {
            Uri uri = Uri.parse("file://" + imagePath);
            int i = DensityUtils.dpToPx(LeTalkApplication.getInstance(), 80.0F);
            loadResizedImage(simpleDraweeView, uri, i, i, false);
        }
    }

    public static void loadImageWithSize(SimpleDraweeView simpleDraweeView, Uri uri, int bothWH) {
        if (simpleDraweeView != null) {
            // bothWH sets both the width and the height of the resize. A null uri is ignored
            // inside loadResizedImage.
            loadResizedImage(simpleDraweeView, uri, bothWH, bothWH, false);
        }
    }

    /**
     * Returns false for an empty path or for any file whose image dimensions cannot be read.
     */
    public static boolean isValidImageFile(String path) {
        boolean valid = true;
        if (!TextUtils.isEmpty(path)) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // valid is still true here, so only the header is decoded and no pixel memory is
            // allocated. When the file is missing or not an image, outWidth and outHeight are not
            // positive, which fails the check below.
            options.inJustDecodeBounds = valid;
            options.inSampleSize = 1;
            BitmapFactory.decodeFile(path, options);

            int width = options.outWidth;
            int height = options.outHeight;
            if (width <= 0 || height <= 0) {
                valid = false;
            }

        } else {


            valid = false;

        }
        return valid;
    }

    private static void loadResizedImage(SimpleDraweeView simpleDraweeView, Uri uri, int resizeWidth, int resizeHeight, boolean autoPlay) {
        if (simpleDraweeView != null && uri != null) {
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(new ResizeOptions(resizeWidth, resizeHeight))
                    .build();
            // setOldController lets Fresco reuse the view's current controller instead of
            // allocating a new one. autoPlay decides whether animated images start on load, and
            // every caller here passes false.
            simpleDraweeView.setController(Fresco
                    .newDraweeControllerBuilder()
                    .setOldController(simpleDraweeView.getController())
                    .setImageRequest(imageRequest)
                    .setAutoPlayAnimations(autoPlay)
                    .build());
        }
    }

    public static void setAvatarImage(Context context, SimpleDraweeView simpleDraweeView, String avatarUrl, Integer sex) {
        if (context != null && simpleDraweeView != null) {
            // A null sex becomes 3, which falls into the default branch. Values 1 and 2 pick the
            // male and female drawables, used both as placeholder and as failure image. The photo
            // itself is stretched with FIT_XY inside a circle, while the fallback drawables use
            // CENTER_CROP.
            if (sex == null) {
                sex = Integer.valueOf(3);
            }
            GenericDraweeHierarchy genericDraweeHierarchy = GenericDraweeHierarchyBuilder
                    .newInstance(context.getResources())
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                    .setRoundingParams(RoundingParams.asCircle())
                    .build();
            switch (sex) {
                case 1:
                    genericDraweeHierarchy.setPlaceholderImage(R.drawable.letalk_avatar_sex_male, ScalingUtils.ScaleType.CENTER_CROP);
                    genericDraweeHierarchy.setFailureImage(R.drawable.letalk_avatar_sex_male, ScalingUtils.ScaleType.CENTER_CROP);
                    break;
                case 2:
                    genericDraweeHierarchy.setPlaceholderImage(R.drawable.letalk_avatar_sex_female, ScalingUtils.ScaleType.CENTER_CROP);
                    genericDraweeHierarchy.setFailureImage(R.drawable.letalk_avatar_sex_female, ScalingUtils.ScaleType.CENTER_CROP);
                    break;
                default:
                    genericDraweeHierarchy.setPlaceholderImage(R.drawable.letalk_avatar_sex_default, ScalingUtils.ScaleType.CENTER_CROP);
                    genericDraweeHierarchy.setFailureImage(R.drawable.letalk_avatar_sex_default, ScalingUtils.ScaleType.CENTER_CROP);
                    break;
            }
            simpleDraweeView.setHierarchy(genericDraweeHierarchy);
            simpleDraweeView.setImageURI(avatarUrl);
        }
    }

    public static void setAvatarImageWithBorder(Context context, SimpleDraweeView simpleDraweeView, String avatarUrl, Integer sex) {
        if (context != null && simpleDraweeView != null) {
            // Same sex mapping as setAvatarImage, but everything uses FIT_CENTER, so the whole
            // picture fits inside the circle without cropping.
            if (sex == null) {
                sex = Integer.valueOf(3);
            }
            GenericDraweeHierarchy genericDraweeHierarchy = GenericDraweeHierarchyBuilder
                    .newInstance(context.getResources())
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .setRoundingParams(RoundingParams.asCircle())
                    .build();
            switch (sex) {
                case 1:
                    genericDraweeHierarchy.setPlaceholderImage(R.drawable.letalk_avatar_sex_male, ScalingUtils.ScaleType.FIT_CENTER);
                    genericDraweeHierarchy.setFailureImage(R.drawable.letalk_avatar_sex_male, ScalingUtils.ScaleType.FIT_CENTER);
                    break;
                case 2:
                    genericDraweeHierarchy.setPlaceholderImage(R.drawable.letalk_avatar_sex_female, ScalingUtils.ScaleType.FIT_CENTER);
                    genericDraweeHierarchy.setFailureImage(R.drawable.letalk_avatar_sex_female, ScalingUtils.ScaleType.FIT_CENTER);
                    break;
                default:
                    genericDraweeHierarchy.setPlaceholderImage(R.drawable.letalk_avatar_sex_default, ScalingUtils.ScaleType.FIT_CENTER);
                    genericDraweeHierarchy.setFailureImage(R.drawable.letalk_avatar_sex_default, ScalingUtils.ScaleType.FIT_CENTER);
                    break;
            }
            // These rounding params replace the asCircle ones set on the builder. They add a white
            // border whose width is the dp_px_3 dimension in pixels, plus 2px of padding between
            // border and image.
            RoundingParams roundingParams = new RoundingParams();
            roundingParams.setRoundAsCircle(true);
            roundingParams.setBorderColor(context.getResources().getColor(R.color.color_white));
            roundingParams.setBorderWidth((float) context.getResources().getDimensionPixelOffset(R.dimen.dp_px_3));
            roundingParams.setPadding(2.0F);
            genericDraweeHierarchy.setRoundingParams(roundingParams);
            simpleDraweeView.setHierarchy(genericDraweeHierarchy);
            simpleDraweeView.setImageURI(avatarUrl);
        }
    }

    public static void setPlaceholderImage(Context context, SimpleDraweeView simpleDraweeView, String imageUrl, int drawableId) {
        // A negative drawableId skips everything and leaves the view as it was. The loaded image
        // is clipped to a circle and stretched with FIT_XY.
        if (context != null && simpleDraweeView != null && drawableId >= 0) {
            GenericDraweeHierarchy genericDraweeHierarchy = GenericDraweeHierarchyBuilder
                    .newInstance(context.getResources())
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                    .setRoundingParams(RoundingParams.asCircle())
                    .build();
            genericDraweeHierarchy.setPlaceholderImage(drawableId, ScalingUtils.ScaleType.CENTER_CROP);
            genericDraweeHierarchy.setFailureImage(drawableId, ScalingUtils.ScaleType.CENTER_CROP);
            simpleDraweeView.setHierarchy(genericDraweeHierarchy);
            simpleDraweeView.setImageURI(imageUrl);
        }
    }

    public static void setImageOrDefaultHolder(Context context, SimpleDraweeView simpleDraweeView, String imageUrl, int placeHolderId) {
        if (context != null && simpleDraweeView != null && placeHolderId >= 0) {
            // An empty url builds a hierarchy without rounding and requests no image, so the
            // placeholder drawable is shown unrounded. A non-empty url gets the circular hierarchy
            // and is loaded, falling back to the same drawable on failure.
            if (TextUtils.isEmpty(imageUrl)) {
                GenericDraweeHierarchy genericDraweeHierarchy = GenericDraweeHierarchyBuilder
                        .newInstance(context.getResources())
                        .setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                        .build();
                genericDraweeHierarchy.setPlaceholderImage(placeHolderId, ScalingUtils.ScaleType.CENTER_CROP);
                genericDraweeHierarchy.setFailureImage(placeHolderId, ScalingUtils.ScaleType.CENTER_CROP);
                simpleDraweeView.setHierarchy(genericDraweeHierarchy);

            } else {

                GenericDraweeHierarchy genericDraweeHierarchy = GenericDraweeHierarchyBuilder
                        .newInstance(context.getResources())
                        .setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                        .setRoundingParams(RoundingParams.asCircle())
                        .build();
                genericDraweeHierarchy.setPlaceholderImage(placeHolderId, ScalingUtils.ScaleType.CENTER_CROP);
                genericDraweeHierarchy.setFailureImage(placeHolderId, ScalingUtils.ScaleType.CENTER_CROP);
                simpleDraweeView.setHierarchy(genericDraweeHierarchy);
                simpleDraweeView.setImageURI(imageUrl);

            }
        }
    }

    public static void setImageWithResPlaceholder(Context context, SimpleDraweeView simpleDraweeView, String imageUrl, int drawableId) {
        if (context != null && simpleDraweeView != null && drawableId >= 0) {
            // Same as setPlaceholderImage, except that the image is not rounded.
            GenericDraweeHierarchy genericDraweeHierarchy = GenericDraweeHierarchyBuilder
                    .newInstance(context.getResources())
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                    .build();
            genericDraweeHierarchy.setPlaceholderImage(drawableId, ScalingUtils.ScaleType.CENTER_CROP);
            genericDraweeHierarchy.setFailureImage(drawableId, ScalingUtils.ScaleType.CENTER_CROP);
            simpleDraweeView.setHierarchy(genericDraweeHierarchy);
            simpleDraweeView.setImageURI(imageUrl);
        }
    }

    public static void setImageSimple(Context context, SimpleDraweeView simpleDraweeView, String imagePath, int drawableId) {
        if (context != null && simpleDraweeView != null && drawableId >= 0) {
            // The builder's default scale type is kept for the image; only the placeholder and
            // failure drawables are set.
            GenericDraweeHierarchy genericDraweeHierarchy = GenericDraweeHierarchyBuilder
                    .newInstance(context.getResources())
                    .build();
            genericDraweeHierarchy.setPlaceholderImage(drawableId, ScalingUtils.ScaleType.CENTER_CROP);
            genericDraweeHierarchy.setFailureImage(drawableId, ScalingUtils.ScaleType.CENTER_CROP);
            simpleDraweeView.setHierarchy(genericDraweeHierarchy);
            simpleDraweeView.setImageURI(imagePath);
        }
    }

    public static void setImageUri(SimpleDraweeView simpleDraweeView, String imagePath) {
        // The view must not be null; this helper does no checks of its own.
        simpleDraweeView.setImageURI(imagePath);
    }

    public static Uri toResizedUri(Uri uri, int sideLength) {
        String path;
        // Only uris on the image host with a non-empty path are rewritten, and a path already
        // starting with /resize_ is kept so repeated calls do not stack prefixes. For example,
        // path "/a/b.png" with sideLength 200 becomes "/resize_200x200/a/b.png", with host and
        // query unchanged.
        if (uri != null && "images.cdn.example".equals(uri.getHost()) && !TextUtils.isEmpty(uri.getPath()) && !uri.getPath().startsWith("/resize_")) {
            path = "/resize_" + sideLength + "x" + sideLength + uri.getPath();
            uri = uri.buildUpon().path(path).build();
        }
        return uri;
    }
    /**
     * The variant of an image for the screen density: on the image host, "/a/b.png" at density 2
     * becomes "/a/b@2x.png" (scale rounded, 1 to 3); a scale of 1 or another host keeps the uri.
     */
    public static Uri buildUri(Uri uri, float density) {
        // Density is rounded to the nearest whole number and clamped: 0.75 gives 1 (uri
        // unchanged), 2.6 gives 3, and 4.0 gives 3.
        int scale = Math.max(1, Math.min(3, Math.round(density)));
        String path = uri == null ? null : uri.getPath();
        // The last '.' must come after the last '/', so only the file name is split. A path that
        // already holds '@' is skipped, so a variant is never suffixed twice.
        if (scale > 1 && uri != null && "images.cdn.example".equals(uri.getHost()) && !TextUtils.isEmpty(path)
                && path.lastIndexOf('.') > path.lastIndexOf('/') && !path.contains("@")) {
            int dot = path.lastIndexOf('.');
            uri = uri.buildUpon().path(path.substring(0, dot) + "@" + scale + "x" + path.substring(dot)).build();
        }
        return uri;
    }
}
