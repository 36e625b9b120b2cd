/*
 * Loads a contact's avatar into a Fresco SimpleDraweeView without blocking the main thread. The
 * contact record is looked up from cache or database on a background scheduler. It is fetched
 * through loadUser only when no record exists and the network was up, and the result is then
 * applied on the main thread. The view's tag is set to the requested peer id before the lookup
 * starts, and the result is applied only if the tag still matches, so a list row reused for
 * another contact is not overwritten. Both methods share this flow: loadAvatar edits the view's
 * existing drawee hierarchy, while loadAvatarWithNewHierarchy builds a fresh circular one.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.support.v4.util.Pair;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.imservice.manager.IMContactManager;
import com.fenvilin.letalk.rx.ValueDisposableObserver;
import com.fenvilin.letalk.rx.ValueObserver;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.utils.ChatTextRenderer;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.utils.DensityUtils;

import java.lang.ref.WeakReference;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AvatarLoader {

    /**
     * dp is the displayed avatar size in dp; it is turned into pixels on the main thread to ask
     * for a resized avatar URL. A null view returns at once, and nothing is reported back to the
     * caller.
     */
    public static void loadAvatar(final SimpleDraweeView portraitView, String avatarName, long peerId, int dp) {
        if (portraitView == null || portraitView.getContext() == null) {
            return;
        }

        final Context context = portraitView.getContext();
        if (context != null) {
            // 记录请求的 peerId, 视图被复用后不再设置旧的头像
            portraitView.setTag(peerId);

            // Network state is sampled once, on the calling thread. If it is down, a contact
            // missing from cache and database is not requested, and nothing is emitted.
            boolean connectOk = NetworkUtils.isNetworkAvailable(context);
            // The view is held weakly while the lookup is pending. If it has been collected by
            // then, applyAvatar finds null and does nothing.
            final WeakReference<SimpleDraweeView> ref = new WeakReference<>(portraitView);

            // The pair carries the peer id (first) and the network flag (second) into the
            // background work, where they are read back through value.
            ValueObserver<Pair<Long, Boolean>, ContactEntity> valueSource = new ValueObserver<Pair<Long, Boolean>, ContactEntity>(new Pair<>(peerId, connectOk)) {

                @Override
                public void subscribe(ObservableEmitter<ContactEntity> emitter) throws Exception {
                    try {
                        // The lock exposed by ChatTextRenderer is held around the cache, database
                        // and server lookups. The finally block releases it even when a lookup
                        // throws.
                        ChatTextRenderer.DB_LOCK.acquire();
                        ContactEntity cachedOrDbUser = IMContactManager.getInstance().getCachedOrDbUser(value.first);
                        if (cachedOrDbUser == null && value.second) {
                            // After loadUser, the cache or database is read again instead of using
                            // a return value. If the contact is still missing, nothing is emitted.
                            IMContactManager.getInstance().loadUser(value.first);
                            cachedOrDbUser = IMContactManager.getInstance().getCachedOrDbUser(value.first);
                        }

                        if (cachedOrDbUser != null) {
                            emitter.onNext(cachedOrDbUser);
                        }
                    } finally {
                        ChatTextRenderer.DB_LOCK.release();
                    }

                    // onComplete is sent whether or not a contact was found. An exception thrown
                    // inside subscribe goes to onError instead, which ignores it and leaves the
                    // view as it was.
                    emitter.onComplete();
                }
            };

            // Carries the weak view reference and the avatar size in dp to the main-thread side.
            ValueDisposableObserver<Pair<WeakReference, Integer>, ContactEntity> valueTarget = new ValueDisposableObserver<Pair<WeakReference, Integer>, ContactEntity>(new Pair<>(ref, dp)) {
                @Override
                public void onNext(ContactEntity contactEntity) {
                    applyAvatar(contactEntity);
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }

                // Runs on the main thread. Example: a row asks for peer 42, then is reused and
                // tagged 57 before the lookup returns. The result for 42 fails the tag check and
                // is dropped, so the row's newer request for 57 is not overwritten.
                public void applyAvatar(ContactEntity contactEntity) {
                    if (value == null) {
                        return;
                    }
                    SimpleDraweeView imageView = (SimpleDraweeView) (value.first.get());
                    if (imageView == null) {
                        return;
                    }

                    Object tagObject = imageView.getTag();
                    if (!(tagObject instanceof Long)) {
                        return;
                    }

                    Long tagValue = (Long) tagObject;
                    // The tag is a Long because setTag(peerId) boxed the long argument; any other
                    // tag type has already returned above.
                    if (tagValue != null && tagValue.longValue() == contactEntity.getPeerId()) {
                        Context localContext = imageView.getContext();
                        if (localContext != null) {
                            String avatarUrl = ChatUiHelper.getResizedAvatarUrl(DensityUtils.dipToPx(localContext, value.second), contactEntity.getAvatar());

                            Integer sex = contactEntity.getSex();
                            // A missing sex is mapped to 3, which falls through to the default
                            // placeholder.
                            if (sex == null) {
                                sex = 3;
                            }

                            // The view's current hierarchy is edited in place. The placeholder and
                            // the failure image both use the sex-specific drawable,
                            // center-cropped.
                            GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
                            switch (sex) {
                                case 1: {
                                    hierarchy.setPlaceholderImage(R.drawable.letalk_avatar_sex_male, ScalingUtils.ScaleType.CENTER_CROP);
                                    hierarchy.setFailureImage(R.drawable.letalk_avatar_sex_male, ScalingUtils.ScaleType.CENTER_CROP);
                                    break;
                                }
                                case 2: {
                                    hierarchy.setPlaceholderImage(R.drawable.letalk_avatar_sex_female, ScalingUtils.ScaleType.CENTER_CROP);
                                    hierarchy.setFailureImage(R.drawable.letalk_avatar_sex_female, ScalingUtils.ScaleType.CENTER_CROP);
                                    break;
                                }

                                default: {
                                    hierarchy.setPlaceholderImage(R.drawable.letalk_avatar_sex_default, ScalingUtils.ScaleType.CENTER_CROP);
                                    hierarchy.setFailureImage(R.drawable.letalk_avatar_sex_default, ScalingUtils.ScaleType.CENTER_CROP);
                                    break;
                                }
                            }

                            imageView.setHierarchy(hierarchy);
                            imageView.setImageURI(avatarUrl);
                        }
                    }
                }
            };

            // Schedulers.single() runs the lookups from both methods on one shared background
            // thread, one after another. observeOn then delivers results on the main thread, where
            // views may be touched.
            Observable.create(valueSource)
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(valueTarget);
        }
    }

    /**
     * Same lookup, lock and tag check as loadAvatar. The difference is that a new hierarchy is
     * built and set on the view instead of editing its current one.
     */
    public static void loadAvatarWithNewHierarchy(final SimpleDraweeView portraitView,
                                                  String avatarName,
                                                  long peerId,
                                                  int dp) {
        if (portraitView == null || portraitView.getContext() == null) {
            return;
        }

        final Context context = portraitView.getContext();
        if (context != null) {
            // 记录请求的 peerId, 视图被复用后不再设置旧的头像
            portraitView.setTag(peerId);

            boolean connectOk = NetworkUtils.isNetworkAvailable(context);
            final WeakReference<SimpleDraweeView> ref = new WeakReference<>(portraitView);

            ValueObserver<Pair<Long, Boolean>, ContactEntity> valueSource = new ValueObserver<Pair<Long, Boolean>, ContactEntity>(new Pair<>(peerId, connectOk)) {

                @Override
                public void subscribe(ObservableEmitter<ContactEntity> emitter) throws Exception {
                    try {
                        ChatTextRenderer.DB_LOCK.acquire();
                        ContactEntity cachedOrDbUser = IMContactManager.getInstance().getCachedOrDbUser(value.first);
                        // value.second is false when the network was down at call time, so only
                        // contacts already cached or stored are shown.
                        if (cachedOrDbUser == null && value.second) {
                            IMContactManager.getInstance().loadUser(value.first);
                            cachedOrDbUser = IMContactManager.getInstance().getCachedOrDbUser(value.first);
                        }

                        if (cachedOrDbUser != null) {
                            emitter.onNext(cachedOrDbUser);
                        }
                    } finally {
                        ChatTextRenderer.DB_LOCK.release();
                    }

                    emitter.onComplete();
                }
            };

            ValueDisposableObserver<Pair<WeakReference, Integer>, ContactEntity> valueTarget = new ValueDisposableObserver<Pair<WeakReference, Integer>, ContactEntity>(new Pair<>(ref, dp)) {
                @Override
                public void onNext(ContactEntity contactEntity) {
                    applyAvatar(contactEntity);
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }

                public void applyAvatar(ContactEntity contactEntity) {
                    if (value == null) {
                        return;
                    }
                    SimpleDraweeView imageView = (SimpleDraweeView) (value.first.get());
                    if (imageView == null) {
                        return;
                    }

                    Object tagObject = imageView.getTag();
                    if (!(tagObject instanceof Long)) {
                        return;
                    }

                    Long tagValue = (Long) tagObject;
                    if (tagValue != null && tagValue.longValue() == contactEntity.getPeerId()) {
                        Context localContext = imageView.getContext();
                        if (localContext != null) {
                            String avatarUrl = ChatUiHelper.getResizedAvatarUrl(DensityUtils.dipToPx(localContext, value.second), contactEntity.getAvatar());

                            Integer sex = contactEntity.getSex();
                            if (sex == null) {
                                sex = 3;
                            }

                            // The new hierarchy stretches the image to the view bounds with FIT_XY
                            // and clips it to a circle. setHierarchy below replaces whatever
                            // hierarchy the view had.
                            GenericDraweeHierarchyBuilder builder = GenericDraweeHierarchyBuilder.newInstance(localContext.getResources())
                                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                                    .setRoundingParams(RoundingParams.asCircle());
                            GenericDraweeHierarchy hierarchy = builder.build();

                            // Drawables are picked as in loadAvatar: 1 gives male, 2 gives female,
                            // and anything else, including a missing sex, gives the default.
                            switch (sex) {
                                case 1: {
                                    hierarchy.setPlaceholderImage(R.drawable.letalk_avatar_sex_male, ScalingUtils.ScaleType.CENTER_CROP);
                                    hierarchy.setFailureImage(R.drawable.letalk_avatar_sex_male, ScalingUtils.ScaleType.CENTER_CROP);
                                    break;
                                }
                                case 2: {
                                    hierarchy.setPlaceholderImage(R.drawable.letalk_avatar_sex_female, ScalingUtils.ScaleType.CENTER_CROP);
                                    hierarchy.setFailureImage(R.drawable.letalk_avatar_sex_female, ScalingUtils.ScaleType.CENTER_CROP);
                                    break;
                                }

                                default: {
                                    hierarchy.setPlaceholderImage(R.drawable.letalk_avatar_sex_default, ScalingUtils.ScaleType.CENTER_CROP);
                                    hierarchy.setFailureImage(R.drawable.letalk_avatar_sex_default, ScalingUtils.ScaleType.CENTER_CROP);
                                    break;
                                }
                            }

                            imageView.setHierarchy(hierarchy);
                            imageView.setImageURI(avatarUrl);
                        }
                    }
                }
            };

            // Neither method returns the observer, so a pending lookup cannot be cancelled by the
            // caller and runs to completion even if the view is gone.
            Observable.create(valueSource)
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(valueTarget);
        }
    }
}
