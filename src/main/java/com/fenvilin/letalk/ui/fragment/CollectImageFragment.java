/*
 * Shows a collected image under the sender's avatar, name and collection time, sizes the image
 * view to the loaded picture, and opens a full-screen preview on tap. binding and collectInfo are
 * inherited from BaseCollectFrament and are read after its onViewCreated. The cast below requires
 * collectInfo.detail to be an ImageCollect.
 */
package com.fenvilin.letalk.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.c.a_2;
import com.facebook.drawee.c.c_2;
import com.facebook.drawee.e.p;
import com.facebook.imagepipeline.i.f_2;
import com.facebook.imagepipeline.m.b_2;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.databinding.CollectImageBinding;
import com.fenvilin.letalk.http.entity.collect.ImageCollect;
import com.fenvilin.letalk.ui.activity.PreviewMessageImagesActivity;
import com.fenvilin.letalk.utils.DateUtils2;
import com.fenvilin.libs.utils.DensityUtils;

import java.util.ArrayList;

public class CollectImageFragment extends BaseCollectFrament<CollectImageBinding> {

    private String imageUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_collect_image;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText(getString(R.string.group_info_detail));

        binding.avatarView.setImageURI(collectInfo.avatar);
        // With an empty session name the header is just the sender's name; otherwise it is the
        // name, a dash and the session name, such as Sender - Group.
        String header = TextUtils.isEmpty(collectInfo.sessionName) ? collectInfo.fromName : collectInfo.fromName + " - " + collectInfo.sessionName;
        binding.nameView.setText(header);
        binding.timeView.setText(getString(R.string.common_collect_in) + DateUtils2.formatTime(collectInfo.collectTime));
        ImageCollect imageCollect = (ImageCollect) collectInfo.detail;
        // The three-argument a casts its info object to f_2 and passes it to the overload below,
        // which resizes the view once width and height are known. b(String, Object) forwards to an
        // overload with an empty body, and the error callback is empty.
        c_2 controllerListener = new c_2() {
            @Override
            public void a(String s, @Nullable Object o, @Nullable Animatable animatable) {
                a(s, (f_2) o, animatable);
            }

            @Override
            public void b(String s, @Nullable Object o) {
                a(s, (f_2) o);
            }

            public void a(String id, @Nullable f_2 imageInfo, @Nullable Animatable anim) {
                if (imageInfo != null) {
                    int height = imageInfo.b();
                    int width = imageInfo.a();
                    resizeImage(width, height);
                }
            }

            public void a(String id, @Nullable f_2 imageInfo) {
            }

            @Override
            public void b(String s, Throwable throwable) {
            }
        };
        imageUrl = imageCollect.url;
        b_2 requestBuilder = b_2.a(Uri.parse(imageUrl));
        a_2 controller = com.facebook.drawee.a.a.b_2.a().b(requestBuilder.o()).
                a(binding.imageView.getController()).
                a(controllerListener).
                k();
        binding.imageView.getHierarchy().a(p.b_2.f);
        binding.imageView.setController(controller);
        binding.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPreview();
            }
        });
    }

    /**
     * The preview gets a one-item list, with the same URL marked as the current image.
     */
    private void openPreview() {
        ArrayList<String> uris = new ArrayList<>();
        uris.add(imageUrl);
        Intent preIntent = new Intent(getActivity(), PreviewMessageImagesActivity.class);
        Bundle data = new Bundle();
        data.putString("KEY_CUR_IMAGES", imageUrl);
        data.putStringArrayList("KEY_IMAGES", uris);
        preIntent.putExtras(data);
        startActivity(preIntent);
        getActivity().overridePendingTransition(R.anim.tt_image_enter, R.anim.tt_stay);
    }

    /**
     * Caps the width at the screen width less 40 dp and keeps the aspect ratio. Example: on a 1080
     * px screen at 3x density the cap is 1080 - 120 = 960, so a 1200 x 800 image becomes 960 x
     * 640, while a 600 x 400 image keeps its size.
     */
    private void resizeImage(int width, int height) {
        int maxAllowedWidth = DensityUtils.getScreenWidth(getContext()) - DensityUtils.dp2px(getContext(), 40.0F);
        ViewGroup.LayoutParams params = binding.imageView.getLayoutParams();
        if (width > maxAllowedWidth) {
            params.width = maxAllowedWidth;
        } else {
            params.width = width;
        }
        params.height = (int) ((float) (params.width * height) / (float) width);
        binding.imageView.setLayoutParams(params);
    }
}
