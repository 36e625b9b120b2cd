/*
 * Shows one saved image item: the sender's avatar, their name with the group name when there is
 * one, the save date, and the image loaded through Fresco into zoomView. The base class supplies
 * binding and collectEntity. Once the final image arrives, the controller listener resizes the
 * view to the image's aspect ratio. A tap opens the full-screen preview for this single image.
 */
package com.fenvilin.letalk.ui.fragment.setting;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.FragmentCollectImageBinding;
import com.fenvilin.letalk.http.entity.collect.ImageCollect;
import com.fenvilin.letalk.ui.activity.PreviewMessageImagesActivity;
import com.fenvilin.letalk.ui.fragment.base.BaseCollectFragment;
import com.fenvilin.letalk.utils.TimeFormatUtils;

import java.util.ArrayList;

/**
 * 收藏的 图片详情
 */

public class CollectImageFragment extends BaseCollectFragment<FragmentCollectImageBinding> {

    /**
     * Kept so the click handler can pass it to the preview activity.
     */
    private String imageUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_collect_image;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.group_info_detail));

        binding.avatar.setImageURI(collectEntity.fromPhoto);
        // Without a group name the title is just the sender's name; otherwise it reads "Sender -
        // Group".
        String title = TextUtils.isEmpty(collectEntity.groupName) ? collectEntity.fromName : collectEntity.fromName + " - "
                + collectEntity.groupName;
        binding.nameText.setText(title);

        binding.timeText.setText(getString(R.string.common_collect_in) + TimeFormatUtils.formatDayLabel(collectEntity.timestamp));

        // The payload is cast to ImageCollect to read its imageUrl.
        ImageCollect imageCollect = (ImageCollect) collectEntity.collect;

        // 加载完成之后,重新调整展示尺寸
        BaseControllerListener controllerListener = new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable anim) {
                handleFinalImage(id, (ImageInfo) imageInfo, anim);
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
                handleIntermediateImage(id, (ImageInfo) imageInfo);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
            }

            public void handleFinalImage(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                if (imageInfo != null) {
                    int height = imageInfo.getHeight();
                    int width = imageInfo.getWidth();
                    adjustImageSize(width, height);
                }
            }

            public void handleIntermediateImage(String id, @Nullable ImageInfo imageInfo) {
            }

        };
        imageUrl = imageCollect.imageUrl;
        ImageRequestBuilder request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl));
        // Passing the view's current controller as the old controller lets Fresco reuse it when
        // building the new one.
        DraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(request
                .build()).setOldController(binding.zoomView.getController()).setControllerListener(controllerListener).build();
        // CENTER_INSIDE scales the image down to fit inside the view without cropping.
        binding.zoomView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
        binding.zoomView.setController(controller);
        binding.zoomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePreview();
            }
        });
    }

    private void openImagePreview() {
        ArrayList<String> list = new ArrayList<>();
        list.add(imageUrl);
        Intent intent = new Intent(getActivity(), PreviewMessageImagesActivity.class);
        Bundle bundle = new Bundle();
        // The preview gets both the current URL and a one-element list containing the same URL.
        bundle.putString("KEY_CUR_IMAGES", imageUrl);
        bundle.putStringArrayList("KEY_IMAGES", list);
        intent.putExtras(bundle);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.tt_image_enter, R.anim.tt_stay);
    }

    /**
     * Width is capped at the screen width minus 40dp, and height follows the image's ratio.
     * Example: on a 1080px screen at density 3 the cap is 960. A 2000x1000 image becomes 960x480,
     * and a 500x800 image stays 500x800.
     */
    private void adjustImageSize(int imageWidth, int imageHeight) {
        int maxWidth = com.fenvilin.libs.utils.DensityUtils.getScreenWidth(getContext()) - com.fenvilin.libs.utils.DensityUtils
                .dp2px(getContext(), 40.0F);
        ViewGroup.LayoutParams lp = binding.zoomView.getLayoutParams();
        if (imageWidth > maxWidth) {
            lp.width = maxWidth;
        } else {
            lp.width = imageWidth;
        }
        // The product is computed in int before the float division, then truncated back to int.
        lp.height = (int) ((float) (lp.width * imageHeight) / imageWidth);
        binding.zoomView.setLayoutParams(lp);
    }
}
