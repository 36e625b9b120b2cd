/*
 * Static helpers for group QR codes, each running its work on the RxJava io scheduler and
 * delivering results on the Android main thread to a MutableLiveData held through a WeakReference.
 * saveGroupQrImage writes a bitmap as a JPEG into the cache directory. loadSimpleGroupQr
 * serializes group details to JSON, encrypts them with Security and renders the result into a QR
 * bitmap. loadGroupInfoAndMembers emits the session and then a capped list of members to show.
 * parseQrContent scans an image with ZbarManager, decrypts the text and classifies it by type.
 * Each public method returns its observer so the caller can dispose it and stop delivery.
 */
package com.fenvilin.letalk.chat;

import android.arch.lifecycle.MutableLiveData;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.datebase.entity.SessionEntity;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.IMContactManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.manager.IMSessionManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.rx.ValueDisposableObserver;
import com.fenvilin.letalk.rx.ValueObserver;
import com.fenvilin.letalk.security.Security;
import com.fenvilin.letalk.ui.viewmodel.GroupQrInfoViewModel;
import com.fenvilin.letalk.utils.QrCodeUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.letalk.zbar.QrContent;
import com.fenvilin.letalk.zbar.ZbarManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description: 二维码助手~~
 */
public class QrCodeHelper {

    /**
     * 保存群二维码到缓存文件目录
     *
     * @param groupId        群id
     * @param bitmap         二维码图片
     * @param liveDataResult 操作返回结果(操作返回的信息会通过该LiveData传递)
     */
    public static ValueDisposableObserver<Void[], String> saveGroupQrImage(final long groupId, Bitmap bitmap, MutableLiveData<String> liveDataResult) {
        // The weak reference keeps the pending background job from holding the LiveData, and its
        // owner, in memory; once it is collected, results are silently dropped.
        final WeakReference<MutableLiveData<String>> liveData = new WeakReference<>(liveDataResult);
        // The observer holds no input of its own, so an empty Void array fills the constructor
        // slot; observeOn below makes every callback run on the main thread, where
        // LiveData.setValue must be called.
        ValueDisposableObserver<Void[], String> disposableObserver = new ValueDisposableObserver<Void[], String>(new Void[0]) {
            @Override
            public void onNext(String path) {
                dispatchValue(path);
            }

            public void dispatchValue(String value) {
                MutableLiveData<String> resultHolder = liveData.get();
                if (resultHolder != null) {
                    resultHolder.setValue(value);
                }
            }

            @Override
            public void onError(Throwable e) {
                MutableLiveData<String> resultHolder = liveData.get();
                if (resultHolder != null) {
                    // Any failure, including validation errors and I/O exceptions, is reported as
                    // an empty string, so callers tell success from failure by whether the path is
                    // empty.
                    resultHolder.setValue("");
                }
            }

            // Nothing to do here; the saved path already arrived through onNext.
            @Override
            public void onComplete() {
            }
        };
        // The group id and bitmap travel into subscribe through the ValueObserver's value field,
        // which the checks below read.
        Observable.create(new ValueObserver<Pair<Long, Bitmap>, String>(new Pair<>(groupId, bitmap)) {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // A subscription disposed before the io thread starts does no work and writes no
                // file.
                if (!e.isDisposed()) {
                    if (value == null) {
                        e.onError(new NullPointerException("参数不能为空~~"));
                        return;
                    }
                    // Group ids must be positive; 0 or a negative id is rejected before any file
                    // is touched.
                    if (value.first <= 0) {
                        e.onError(new IllegalArgumentException("无效参数 groupId=" + value.first));
                        return;
                    }
                    if (value.second == null) {
                        e.onError(new IllegalArgumentException("无效参数 bitmapWidth=null"));
                        return;
                    }
                    long groupId = value.first;
                    Bitmap bitmap = value.second;
                    // One file per group, e.g. groupId 42 gives "qr_group_42.jpg" under the cache
                    // path from StringUtils, so saving the same group again replaces the earlier
                    // image.
                    String fileName = "qr_group_" + String.valueOf(groupId) + ".jpg";
                    String filePath = StringUtils.getCacheFilePath(fileName);
                    // 首先判断文件是否存在
                    File file = new File(filePath);
                    // An older image is removed first; if the path is a directory it is left in
                    // place and opening the stream below fails.
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                    //保存bitmap
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(filePath);
                        // Quality 100 keeps full JPEG quality. A failed compress throws an
                        // exception none of the catch clauses take, so it leaves subscribe() through its
                        // throws clause. The finally block still closes the stream.
                        if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                            // The absolute cache path is the only value emitted, followed by
                            // completion.
                            e.onNext(filePath);
                            e.onComplete();
                        } else {
                            // Observable.create routes exceptions thrown from subscribe to
                            // onError, so this ends with the observer posting an empty string.
                            throw new Exception("二维码生成失败~~");
                        }
                    } catch (JsonIOException jsonException) {
                        e.onError(jsonException);
                    } catch (UnsupportedEncodingException encodingException) {
                        e.onError(encodingException);
                    } finally {
                        // fos stays null when the FileOutputStream constructor threw, so there is
                        // nothing to close.
                        if (fos != null) {
                            fos.close();
                        }
                    }
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(disposableObserver);
        return disposableObserver;
    }

    /**
     * 加载群二维码
     *
     * @param groupId        群id
     * @param bitmapWidth    生成二维码bitmap的宽度
     * @param liveDataResult 结果保存
     */
    public static ValueDisposableObserver<Void[], Pair<Integer, Bitmap>> loadSimpleGroupQr(final long groupId,
                                                                                           final int bitmapWidth,
                                                                                           MutableLiveData<Pair<Integer, Bitmap>> liveDataResult) {

        // Held weakly for the same reason as in saveGroupQrImage: a finished job must not keep the
        // LiveData alive.
        final WeakReference<MutableLiveData<Pair<Integer, Bitmap>>> refResult = new WeakReference<>(liveDataResult);
        ValueDisposableObserver<Void[], Pair<Integer, Bitmap>> disposableObserver = new ValueDisposableObserver<Void[], Pair<Integer, Bitmap>>(new Void[0]) {
            @Override
            public void onNext(Pair<Integer, Bitmap> pair) {
                dispatchValue(pair);
            }

            public void dispatchValue(Pair<Integer, Bitmap> value) {
                MutableLiveData<Pair<Integer, Bitmap>> liveData = refResult.get();
                if (liveData != null) {
                    liveData.setValue(value);
                }
            }

            @Override
            public void onError(Throwable e) {
                MutableLiveData<Pair<Integer, Bitmap>> liveData = refResult.get();
                if (liveData != null) {
                    // The first element is a status code: 0 marks a delivered bitmap and 1 marks
                    // any failure, which always comes with a null bitmap.
                    liveData.setValue(new Pair<>(1, null));
                }
            }

            @Override
            public void onComplete() {
            }
        };
        Observable.create(new ValueObserver<Pair<Long, Integer>, Pair<Integer, Bitmap>>(new Pair<>(groupId, bitmapWidth)) {
            @Override
            public void subscribe(ObservableEmitter<Pair<Integer, Bitmap>> e) throws Exception {
                if (!e.isDisposed()) {
                    if (value == null) {
                        e.onError(new NullPointerException("参数不能为空~~"));
                        return;
                    }
                    // Both the group id and the requested width must be positive; the width is
                    // used for both sides of a square QR image.
                    if (value.first <= 0) {
                        e.onError(new IllegalArgumentException("无效参数 groupId=" + value.first));
                        return;
                    }
                    if (value.second <= 0) {
                        e.onError(new IllegalArgumentException("无效参数 bitmapWidth=" + value.second));
                        return;
                    }
                    long groupId = value.first;
                    // A group that GroupManager cannot return is reported with the same
                    // invalid-groupId error as a non-positive id.
                    GroupEntity groupEntity = GroupManager.getInstance().getGroup(groupId);
                    if (groupEntity == null) {
                        e.onError(new IllegalArgumentException("无效参数 groupId=" + value.first));
                        return;
                    }

                    // 当前登陆用户id
                    long shareUserId = 0;
                    // The sharer id stays 0 when no login service is available, and that 0 is
                    // written into the QR payload.
                    IMLoginManager loginManager = IMProxy.getInstance().getLoginService();
                    if (loginManager != null) {
                        shareUserId = loginManager.getPeerId();
                    }

                    int bitmapWidth = value.second;
                    // e.g. groupId 42 gives "qr_group_simple_42.jpg" in the cache directory.
                    String fileName = "qr_group_simple_" + value.first + ".jpg";
                    String filePath = StringUtils.getCacheFilePath(fileName);

                    // 首先判断文件是否存在
                    File localFile = new File(filePath);
                    // A file already at this path is decoded and returned as is, without
                    // regenerating or checking its width; decodeFile yields null for an unreadable
                    // file, which still arrives as status 0.
                    if (localFile.exists() && localFile.isFile()) {
                        // 文件存在直接返回文件信息
                        Bitmap localFileBitmap = BitmapFactory.decodeFile(filePath);
                        e.onNext(new Pair<>(0, localFileBitmap));
                        e.onComplete();
                        return;
                    }

                    // 保存二维码信息
                    QrContent qrContent = new QrContent();
                    // Type 2 marks a group payload; parseQrContent's case 2 accepts it because the
                    // content map carries a "groupId" key.
                    qrContent.type = 2;
                    qrContent.content = new HashMap<>();
                    qrContent.content.put("groupId", groupId);
                    qrContent.content.put("groupName", groupEntity.getMainName());
                    qrContent.content.put("groupHeaderUrl", groupEntity.getAvatar());
                    qrContent.content.put("sharerUserId", shareUserId);
                    try {
                        // The JSON text is encrypted and the encrypted bytes are read back as a
                        // UTF-8 string, which is the text drawn into the code; parseQrContent
                        // reverses this with DecryptMsg.
                        String result = JsonParser.toJson(qrContent);
                        result = new String(Security.getInstance().EncryptMsg(result), "UTF-8");
                        // Renders a bitmapWidth by bitmapWidth image and writes it to filePath; a
                        // false return leads to the exception below.
                        boolean isOk = QrCodeUtils.saveQrCode(result, bitmapWidth, bitmapWidth, null, filePath);
                        if (isOk) {
                            // 保存成功 返回图片
                            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                            e.onNext(new Pair<>(0, bitmap));
                            // 删除缓存数据
                            File file = new File(filePath);
                            if (file != null && file.exists()) {
                                // The generated file is not kept, so the next call for this group
                                // renders the code again.
                                file.delete();
                            }
                            e.onComplete();
                        } else {
                            // Observable.create forwards this to onError, which posts status 1
                            // with a null bitmap.
                            throw new Exception("二维码生成失败~~");
                        }
                    } catch (JsonIOException jsonException) {
                        e.onError(jsonException);
                    } catch (UnsupportedEncodingException encodingException) {
                        e.onError(encodingException);
                    }
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(disposableObserver);
        return disposableObserver;
    }

    /**
     * 加载群资料和群成员信息
     *
     * @param groupId        群id
     * @param liveDataGroup  群资料信息ld
     * @param liveDataMember 群成员LD
     */
    public static ValueDisposableObserver<String, Pair<Integer, Object>> loadGroupInfoAndMembers(String groupId,
                                                                                                 MutableLiveData<SessionEntity> liveDataGroup,
                                                                                                 MutableLiveData<Pair<Boolean, List<Pair<GroupMemberEntity, ContactEntity>>>> liveDataMember) {
        // Two LiveData targets, one for the session and one for the member list, each held weakly
        // so either can be collected on its own.
        final WeakReference<MutableLiveData<SessionEntity>> refGroup = new WeakReference<>(liveDataGroup);
        final WeakReference<MutableLiveData<Pair<Boolean, List<Pair<GroupMemberEntity, ContactEntity>>>>> refMember =
                new WeakReference<>(liveDataMember);

        // The group id string is handed to the observer's constructor as its value.
        ValueDisposableObserver<String, Pair<Integer, Object>> disposableObserver =
                new ValueDisposableObserver<String, Pair<Integer, Object>>(groupId) {
                    @Override
                    public void onNext(Pair<Integer, Object> pair) {
                        dispatchValue(pair);
                    }

                    // The first element tags the payload: 1 carries a SessionEntity and 2 a
                    // (inGroup, members) pair; a null payload, an unknown tag or a collected
                    // LiveData means nothing is set.
                    @SuppressWarnings("unchecked")
                    public void dispatchValue(Pair<Integer, Object> value) {
                        MutableLiveData<SessionEntity> liveDataGroup = refGroup.get();
                        MutableLiveData<Pair<Boolean, List<Pair<GroupMemberEntity, ContactEntity>>>> liveDataMember =
                                refMember.get();
                        // 根据value的角标判断数据返回的数据
                        if (value.first == 1 && liveDataGroup != null && value.second != null) {
                            liveDataGroup.setValue((SessionEntity) value.second);
                        } else if (value.first == 2 && liveDataMember != null && value.second != null) {
                            liveDataMember.setValue((Pair<Boolean, List<Pair<GroupMemberEntity, ContactEntity>>>) value.second);
                        }
                    }

                    // Errors are ignored, so on failure neither LiveData changes.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                };
        Observable.create(new ValueObserver<String, Pair<Integer, Object>>(groupId) {
            @Override
            public void subscribe(ObservableEmitter<Pair<Integer, Object>> e) {
                // The query emits at most two tagged values; if it already called onError, RxJava
                // ignores the onComplete that follows.
                queryGroupAndMembers(value, e);
                e.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(disposableObserver);
        return disposableObserver;
    }

    /**
     * Emits (1, session) first, then for group sessions (2, (inGroup, list)), where the list
     * starts with the owner, then admins, then other members, cut at a cap that depends on the
     * viewer and group type. Contacts missing from cache and database are queued for loading after
     * the list is emitted. Only IllegalArgumentException is caught here; other exceptions leave
     * through subscribe and reach onError through Observable.create.
     */
    private static void queryGroupAndMembers(String groupId, ObservableEmitter<Pair<Integer, Object>> e) {
        try {
            SessionEntity sessionEntity = IMSessionManager.getInstance().findPeerEntity(groupId);
            // Sent before the type check, so a non-group session still updates the session
            // LiveData; a null session is dropped by dispatchValue.
            e.onNext(new Pair<Integer, Object>(1, sessionEntity));
            // 会话类型 2 为群组
            if (sessionEntity != null && 2 == sessionEntity.getType()) {
                boolean inGroup;
                // The cast relies on type-2 sessions being GroupEntity instances; a
                // ClassCastException is not caught here and ends the stream as an error.
                GroupEntity groupEntity = ((GroupEntity) sessionEntity);
                List<Pair<GroupMemberEntity, ContactEntity>> allMemberList = new ArrayList<>();
                // With no members loaded yet, an empty list with inGroup false is emitted and no
                // user loading is requested.
                if (groupEntity.getMemberList() == null || groupEntity.getMemberList().isEmpty()) {
                    // 群成员信息暂未加载成功
                    e.onNext(new Pair<Integer, Object>(2, new Pair<>(false, allMemberList)));
                    return;
                }
                // 标识是否在群组内或者在群组内的组织架构中
                List<Long> noExistUsers = new ArrayList<>();
                inGroup = false;
                // inGroup is true only when the logged-in user's peer id matches some member's
                // peer id.
                for (GroupMemberEntity member : groupEntity.getMemberList()) {
                    if (IMLoginManager.getInstance().getPeerId() == member.getPeerId()) {
                        inGroup = true;
                        break;
                    }
                }
                // 群主信息
                GroupMemberEntity owner = GroupManager.getInstance().getGroupMember(groupEntity.getPeerId(), groupEntity.getCreatorId());
                if (owner != null) {
                    ContactEntity ownerUser = IMContactManager.getInstance().getCachedOrDbUser(owner.getPeerId());
                    allMemberList.add(0, new Pair<>(owner, ownerUser));
                    if (ownerUser == null) {
                        noExistUsers.add(owner.getPeerId());
                    }
                }

                // 判断当前用户是否是群主
                boolean isOrgManager = IMLoginManager.getInstance().getPeerId() == groupEntity.getCreatorId();
                // 设置当前加载最大的用户数量(遵循群成员和群管理员优先展示的策略)
                int showMemberMax = isOrgManager ? 4 : 5;

                // 获取当前加载的组织架构信息
                if (groupEntity.getGroupDptId() == 0 && groupEntity.getGroupOrgId() != 0) {
                    // 群归整个单位管理
                    showMemberMax = 6;
                } else if (groupEntity.getGroupDptId() != 0 && groupEntity.getGroupOrgId() != 0) {
                    // 某些部门群(是否有非该部门成员的人)
                    boolean isHasOutDpt = false;
                    // Ends at 4 only when the viewer is the creator and some member's department
                    // differs from the group's; in every other case the loop leaves 5, e.g. a
                    // non-creator always gets 5 here.
                    for (GroupMemberEntity member : groupEntity.getMemberList()) {
                        if (member.getDptId() != groupEntity.getGroupDptId()) {
                            // 管理员身份
                            if (isOrgManager) {
                                isHasOutDpt = true;
                                showMemberMax = 4;
                                // 该部门群有其它部门成员
                                break;
                            }
                        }
                        showMemberMax = 5;
                    }

                    // Groups of 1000 or more members raise the cap to 6, or to 5 when an
                    // out-of-department member was found.
                    if (groupEntity.getMemberList().size() >= 1000) {
                        showMemberMax = isHasOutDpt ? 5 : 6;
                    }
                } else if (groupEntity.getMemberList().size() >= 1000) {
                    // 非组织架构群大群
                    showMemberMax = isOrgManager ? 5 : 6;
                }

                // 优先展示该群的所有管理员(群角色 2 为管理员)
                for (GroupMemberEntity member : groupEntity.getMemberList()) {
                    // Checked before adding, so the list never exceeds showMemberMax, e.g. a cap
                    // of 5 with the owner present leaves 4 slots.
                    if (allMemberList.size() >= showMemberMax) {
                        break;
                    }

                    if (member.getPeerId() == groupEntity.getCreatorId()) {
                        // 群主id
                        continue;
                    }
                    // Role 2 marks an admin; the creator was skipped above so the owner is not
                    // listed twice.
                    if (member.getGroupRole() == 2) {
                        ContactEntity contactEntity = IMContactManager.getInstance().getCachedOrDbUser(member.getPeerId());
                        Pair<GroupMemberEntity, ContactEntity> groupMemberPair = new Pair<>(member, contactEntity);
                        allMemberList.add(groupMemberPair);
                    }
                }

                // Fills the remaining slots with ordinary members in list order, e.g. a cap of 5
                // with the owner and one admin leaves 3.
                for (GroupMemberEntity member : groupEntity.getMemberList()) {
                    if (allMemberList.size() >= showMemberMax) {
                        break;
                    }
                    // Ids that IMContactManager already reports as nonexistent are skipped
                    // entirely rather than shown with a null contact.
                    if (IMContactManager.getInstance().getNoExistUserIds().contains(member.getPeerId())) {
                        continue;
                    }

                    ContactEntity contactEntity = IMContactManager.getInstance().getCachedOrDbUser(member.getPeerId());
                    // The owner and admins were placed by the earlier steps, so both are skipped
                    // here.
                    if (member.getPeerId() == groupEntity.getCreatorId()) {
                        // 群主
                        continue;
                    } else if (member.getGroupRole() == 2) {
                        // 群管理员
                        continue;
                    }
                    Pair<GroupMemberEntity, ContactEntity> groupMemberPair = new Pair<>(member, contactEntity);
                    allMemberList.add(groupMemberPair);

                    // Members shown without contact data are gathered so one loadUsers call can
                    // fetch them all.
                    if (contactEntity == null) {
                        noExistUsers.add(member.getPeerId());
                    }
                }

                // Emitted before the loading request, so entries whose contact was missing still
                // carry a null ContactEntity in this list.
                e.onNext(new Pair<Integer, Object>(2, new Pair<>(inGroup, allMemberList)));

                // Also covers the owner when its contact was missing; the list may be empty.
                IMContactManager.getInstance().loadUsers(noExistUsers);
            }
        } catch (IllegalArgumentException exception) {
            // Logged and forwarded, so the subscriber's empty onError leaves both LiveData values
            // unchanged.
            exception.printStackTrace();
            e.onError(exception);
        }
    }

    /**
     * 解析二维码图片
     *
     * @param imagePath        图片路径
     * @param liveDataQrResult {@link Pair#first}: 二维码类型， 0：普通图片；1：单个用户信息；2：群信息；-1：二维码无效；
     *                         {@link Pair#second}：二维码内容信息
     */
    public static ValueDisposableObserver<Void[], Pair<Integer, Object>> parseQrContent(final String imagePath,
                                                                                         MutableLiveData<Pair<Integer, Object>> liveDataQrResult) {
        // Weak for the same reason as the other helpers; a collected LiveData means the scan
        // result is discarded.
        final WeakReference<MutableLiveData<Pair<Integer, Object>>> liveData = new WeakReference<>(liveDataQrResult);
        ValueDisposableObserver<Void[], Pair<Integer, Object>> disposableObserver = new ValueDisposableObserver<Void[], Pair<Integer, Object>>(new Void[0]) {
            @Override
            public void onNext(Pair<Integer, Object> pair) {
                dispatchValue(pair);
            }

            public void dispatchValue(Pair<Integer, Object> value) {
                MutableLiveData<Pair<Integer, Object>> resultHolder = liveData.get();
                if (resultHolder != null) {
                    resultHolder.setValue(value);
                }
            }

            @Override
            public void onError(Throwable e) {
                MutableLiveData<Pair<Integer, Object>> resultHolder = liveData.get();
                if (resultHolder != null) {
                    // Every failure, whether an unreadable image, failed decryption, malformed
                    // JSON or unknown type, arrives as type -1 with null content.
                    resultHolder.setValue(new Pair<>(-1, null));
                }
            }

            @Override
            public void onComplete() {
            }
        };
        Observable.create(new ValueObserver<String, Pair<Integer, Object>>(imagePath) {
            @Override
            public void subscribe(ObservableEmitter<Pair<Integer, Object>> e) throws Exception {
                // decodeQrImage returns null for an empty path or an undecodable image, and the
                // null-or-empty check below turns that into the -1 result.
                String resultText = decodeQrImage(imagePath);
                if (TextUtils.isEmpty(resultText)) {
                    throw new NullPointerException("二维码数据为空");
                }
                // 解码二维码内的信息
                String decryptedText = new String(Security.getInstance().DecryptMsg(resultText), Charset.forName("UTF-8"));
                if (TextUtils.isEmpty(decryptedText)) {
                    // 按照普通图片返回
                    e.onNext(new Pair<>(0, resultText));
                } else {
                    // Gson throws on malformed JSON, which Observable.create routes to onError.
                    JsonElement jsonElement = new com.google.gson.JsonParser().parse(decryptedText);
                    // 解析信息
                    boolean isValidData = jsonElement == null || !jsonElement.isJsonObject() || !jsonElement.getAsJsonObject().has("type") || !jsonElement.getAsJsonObject().get("type").isJsonPrimitive();
                    if (isValidData) {
                        throw new IllegalArgumentException("无效数据");
                    }
                    // A "type" that is not numeric makes getAsInt throw, which also ends with -1.
                    int type = jsonElement.getAsJsonObject().get("type").getAsInt();
                    switch (type) {
                        case 1:
                            // 验证content内容
                            JsonElement contentElement1 = jsonElement.getAsJsonObject().get("content");
                            boolean invalidContent = contentElement1 == null || !contentElement1.isJsonObject() || !contentElement1.getAsJsonObject().has("userId");
                            if (invalidContent) {
                                // 无效数据
                                throw new IllegalArgumentException("无效数据");
                            }
                            // Only the user id is passed on, boxed as a Long; any other keys in
                            // "content" are ignored.
                            Long userId = contentElement1.getAsJsonObject().get("userId").getAsLong();
                            e.onNext(new Pair<>(1, userId));
                            break;
                        case 2:
                            // 二维码为群信息
                            // 验证content内容
                            JsonElement contentElement = jsonElement.getAsJsonObject().get("content");
                            // Payloads from loadSimpleGroupQr pass this check because their
                            // content map contains "groupId".
                            invalidContent = contentElement == null || !contentElement.isJsonObject() || !contentElement.getAsJsonObject().has("groupId");
                            if (invalidContent) {
                                // 无效数据
                                throw new IllegalArgumentException("无效数据");
                            }
                            // The whole content object, not only groupId, is mapped onto
                            // GroupQrInfoViewModel.GroupInfo.
                            GroupQrInfoViewModel.GroupInfo groupInfo = JsonParser.fromJsonElement(contentElement, GroupQrInfoViewModel.GroupInfo.class);
                            e.onNext(new Pair<>(2, groupInfo));
                            break;
                        // Types other than 1 and 2, including 0, are rejected.
                        default:
                            // 无效数据
                            throw new IllegalArgumentException("无效数据");
                    }
                }
                // Reached only after exactly one onNext, since every other path throws first.
                e.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(disposableObserver);
        return disposableObserver;
    }

    /**
     * 解析二维码图片内容
     *
     * @param imagePath 图片路径
     */
    private static String decodeQrImage(String imagePath) throws IOException {
        // Stays null for an empty path or an unreadable file, and parseQrContent treats null like
        // empty text.
        String result = null;
        if (TextUtils.isEmpty(imagePath)) {
            return result;
        }

        Bitmap bitmap = loadBitmapFile(imagePath);
        if (bitmap == null) {
            return result;
        }
        int bmWidth = bitmap.getWidth();
        int bmHeight = bitmap.getHeight();

        // The pixels hold one int per pixel and scanData four bytes per pixel (as
        // convertRgbaToYuv reads them), so a large photo allocates both at full resolution.
        int[] pixels = new int[bmWidth * bmHeight];
        // e.g. a 1000×800 image needs 800,000 ints here, 3,200,000 bytes for scanData and
        // 1,200,000 bytes for yuv.
        byte[] scanData = new byte[bmWidth * bmHeight * 4];
        bitmap.getPixels(pixels, 0, bmWidth, 0, 0, bmWidth, bmHeight);
        int x, y;
        int grey;
        int index;
        for (y = 0; y < bmHeight; y++) {
            for (x = 0; x < bmWidth; x++) {
                index = y * bmWidth + x;
                // Rebuilds the pixel from its red, green and blue channels with full alpha;
                // casting to byte keeps only the lowest 8 bits, the blue channel, which lands in
                // byte 0 of each 4-byte slot.
                grey = ((pixels[index] >> 16) & 0xFF) << 16;
                grey = grey | (((pixels[index] & 0xFF00) >> 8) << 8);
                grey = grey | (pixels[index] & 0xFF);
                grey = grey | (0xFF000000);
                scanData[index * 4] = (byte) grey;
            }
        }
        // 转换为YUV420SP格式{
        byte[] yuv = new byte[(int) (bitmap.getHeight() * bitmap.getWidth() * 1.5)];
        convertRgbaToYuv(scanData, yuv, bitmap.getWidth(), bitmap.getHeight());
        // 转换结束
        final ZbarManager manager = new ZbarManager();
        // The result string from ZbarManager is returned unchanged; a new manager is created for
        // every decode.
        result = manager.decode(yuv, bmWidth, bmHeight, true, 0, 0, bmWidth, bmHeight);

        return result;
    }

    /**
     * Decodes the file at full resolution (inSampleSize 1); any exception is swallowed and
     * decodeFile returns null for an unreadable file, so callers see null in both cases.
     */
    private static Bitmap loadBitmapFile(String photoPath) {
        Bitmap photoBmp = null;
        try {
            // 获取本地图片的大小
            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
            bmpFactoryOptions.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this pass only fills the options' size fields and
            // returns no bitmap.
            BitmapFactory.decodeFile(photoPath, bmpFactoryOptions);

            bmpFactoryOptions.inSampleSize = 1;
            bmpFactoryOptions.inJustDecodeBounds = false;

            photoBmp = BitmapFactory.decodeFile(photoPath, bmpFactoryOptions);

        } catch (Exception e) {
        }
        return photoBmp;
    }

    /**
     * Copies one byte per pixel into the Y plane and two bytes per 2×2 block into the interleaved
     * chroma area after it; the bounds checks end a row early instead of throwing.
     */
    private static void convertRgbaToYuv(byte[] rgba, byte[] yuv, int width, int height) {

        // Y layer
        for (int j = 0; j < height; j++) {
            // Each Y row is width bytes long in the destination and width×4 bytes long in the
            // source, e.g. width 4 and row 1 copy source bytes 16, 20, 24 and 28 into 4 through 7.
            int dstIndex = j * width;
            int srcIndex = j * width * 4;
            for (int i = 0; i < width; i++) {

                // y
                if ((dstIndex < yuv.length) && (srcIndex < rgba.length)) {
                    yuv[dstIndex++] = rgba[srcIndex];
                } else {
                    break;
                }
                srcIndex += 4;
            }
        }

        // U/V layer
        for (int j = 0; j < height / 2; j++) {

            // U
            int dstIndex1 = j * width + (width * height);
            // Chroma row j reads source row 2j (j×width×8 equals 2j×width×4) at byte offset 1 for
            // U and offset 2 for V.
            int srcIndex1 = j * (width * 8) + 1;

            // V
            int dstIndex2 = j * width + (width * height) + 1;
            int srcIndex2 = j * (width * 8) + 2;

            // Odd widths and heights are floored by /2, so the last column and row have no chroma
            // entry, e.g. a 3×3 image writes one U/V pair at bytes 9 and 10 of a 13-byte buffer.
            for (int i = 0; i < width / 2; i++) {

                // u, v
                if ((dstIndex1 < yuv.length) && (srcIndex1 < rgba.length)
                        && (dstIndex2 < yuv.length) && (srcIndex2 < rgba.length)) {
                    yuv[dstIndex1] = rgba[srcIndex1];
                    yuv[dstIndex2] = rgba[srcIndex2];
                } else {
                    break;
                }

                // U and V alternate, so each destination index moves two bytes while the source
                // skips to the pixel two columns on, eight bytes ahead; e.g. width 4, row 1 fill
                // bytes 20 to 23 from source bytes 33, 34, 41 and 42.
                dstIndex1 += 2;
                dstIndex2 += 2;

                srcIndex1 += (2 * 4);
                srcIndex2 += (2 * 4);
            }
        }

    }

}
