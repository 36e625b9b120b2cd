/*
 * Fills chat-list TextViews from ChatMessage objects. setMessageText renders the message body
 * synchronously. setSessionText shows the sender's display name, either straight from the contact
 * cache or by a background lookup whose result is posted back to the main thread. The background
 * lookups run on RxJava's single scheduler and hold DB_LOCK while reading or loading users and
 * group members. Because list rows are reused, setSessionText stamps the view's tag with the
 * sender id first, and the observers write text only when that tag still matches the loaded
 * entity's peer id.
 */
package com.fenvilin.letalk.utils;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.util.Pair;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.imservice.entity.AtMessage;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.IMContactManager;
import com.fenvilin.letalk.rx.ValueDisposableObserver;
import com.fenvilin.letalk.rx.ValueObserver;

import java.lang.ref.WeakReference;
import java.util.concurrent.Semaphore;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ChatTextRenderer {

    /**
     * A single permit, so only one holder at a time. Both background lookups in setSessionText
     * take it before calling the contact and group managers and release it in finally; being
     * public, other code can take the same permit.
     */
    public static final Semaphore DB_LOCK = new Semaphore(1);

    /**
     * 设置当前消息的文本
     */
    public static void setMessageText(TextView textView, ChatMessage chatMessage) {

        // Starts empty so that a null message still clears whatever text a reused view was
        // showing.
        SpannableStringBuilder builder = new SpannableStringBuilder("");

        if (null == chatMessage) {
            textView.setText(builder);
            return;
        }

        switch (chatMessage.getDisplayType()) {
            case 1: {
                builder.append(chatMessage.getContent());
            }
            break;
            case 1007: {
                // Type 1007 needs an AtMessage that carries atMessageContent; any other object
                // with this type, or a null atMessageContent, yields empty text.
                if (chatMessage instanceof AtMessage && ((AtMessage) chatMessage).atMessageContent != null) {
                    builder.append(((AtMessage) chatMessage).atMessageContent.message);
                } else {
                    builder.append("");
                }
            }
            break;
            default: {
                builder.append("[未知消息]");
                // The span runs from 0 to builder.length(), which here is exactly the placeholder,
                // so the whole label takes the colour; SPAN_EXCLUSIVE_INCLUSIVE lets text appended
                // at the end inherit it.
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#1c1cff")), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            break;
        }
        textView.setText(builder);

    }

    /**
     * 设置当前会话消息的文本
     */
    public static void setSessionText(TextView tvSessionName, ChatMessage chatMessage) {

        // A null message or an empty session key clears the view without changing its tag and
        // starts no lookup.
        if (null == chatMessage) {
            tvSessionName.setText("");
            return;
        }
        if (TextUtils.isEmpty(chatMessage.getSessionKey())) {
            tvSessionName.setText("");
            return;
        }

        // 以发送者id作为tag，异步回调时据此判断控件是否已被复用
        long peerId = chatMessage.getFromId();
        tvSessionName.setTag(peerId);
        // Cleared before any lookup so the previous row's name does not linger. A result may never
        // arrive, since errors are ignored and a user that is not found emits nothing.
        tvSessionName.setText("");

        switch (chatMessage.getSessionType()) {

            case 1:
            // Session types 1 and 4 share the single-user path; a cached user is shown at once and
            // no background work starts.
            case 4: {

                ContactEntity user = IMContactManager.getInstance().findCachedUser(peerId);
                if (user != null) {
                    tvSessionName.setText(UserNameUtils.getDisplayName(user));
                } else {
                    Context ctx = tvSessionName.getContext();
                    if (ctx != null) {
                        // Network state is sampled on the calling thread and carried into the task
                        // as value.second, so loadUser is tried only if a network was available at
                        // call time.
                        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(ctx);
                        WeakReference<TextView> target = new WeakReference<TextView>(tvSessionName);
                        ValueObserver<Pair<Long, Boolean>, ContactEntity> source = new ValueObserver<Pair<Long, Boolean>, ContactEntity>(new Pair<>(peerId, isNetworkAvailable)) {
                            @Override
                            public void subscribe(ObservableEmitter<ContactEntity> emitter) throws Exception {
                                ContactEntity userEntity = null;
                                try {
                                    // Under the lock, cache or database is read first; only on a
                                    // miss with the network flag set does loadUser run, followed
                                    // by a second read. If the user is still missing nothing is
                                    // emitted and the view stays blank.
                                    DB_LOCK.acquire();
                                    userEntity = IMContactManager.getInstance().getCachedOrDbUser(value.first);
                                    if (null == userEntity && value.second) {
                                        IMContactManager.getInstance().loadUser(value.first);
                                        userEntity = IMContactManager.getInstance().getCachedOrDbUser(value.first);
                                    }

                                    if (null != userEntity) {
                                        emitter.onNext(userEntity);
                                    }
                                } finally {
                                    // Released in finally so an exception from the managers cannot
                                    // keep the single permit and stall every later lookup;
                                    // onComplete runs only after a normal return.
                                    DB_LOCK.release();
                                }
                                emitter.onComplete();
                            }
                        };
                        // Holds the TextView through a WeakReference so a pending lookup does not
                        // keep a discarded view alive; onError and onComplete do nothing.
                        ValueDisposableObserver<WeakReference<TextView>, ContactEntity> observer = new ValueDisposableObserver<WeakReference<TextView>, ContactEntity>(target) {
                            @Override
                            public void onNext(ContactEntity entity) {
                                showUserName(entity);
                            }

                            public void showUserName(ContactEntity entity) {
                                if (null != value) {
                                    TextView target = value.get();
                                    if (null != target && target.getTag() instanceof Long) {

                                        Long pId = (Long) target.getTag();
                                        // Drops results for a view rebound to another sender, e.g.
                                        // tag now 42 while the loaded entity is peer 17.
                                        if (null != pId && pId == entity.getPeerId()) {
                                            target.setText(UserNameUtils.getDisplayName(entity));
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {
                            }
                        };
                        // Schedulers.single() runs these lookups one after another, and results
                        // arrive on the Android main thread where setText is allowed.
                        Observable.create(source)
                                .subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(observer);
                    }
                }

            }

            break;
            // Session type 2 skips any synchronous cache check and always runs the background
            // task, which fetches both the sender's contact and the group member for the message's
            // toId and fromId.
            case 2: {
                // 群会话：同时查询发送者的用户信息和群成员信息

                Context ctx = tvSessionName.getContext();
                if (ctx != null) {
                    boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(ctx);
                    WeakReference<TextView> target = new WeakReference<TextView>(tvSessionName);
                    ValueObserver<Pair<ChatMessage, Boolean>, Pair<ContactEntity, GroupMemberEntity>> source = new ValueObserver<Pair<ChatMessage, Boolean>, Pair<ContactEntity, GroupMemberEntity>>(new Pair<>(chatMessage, isNetworkAvailable)) {
                        @Override
                        public void subscribe(ObservableEmitter<Pair<ContactEntity, GroupMemberEntity>> emitter) throws Exception {

                            ContactEntity userEntity = null;
                            try {
                                DB_LOCK.acquire();
                                userEntity = IMContactManager.getInstance().getCachedOrDbUser(value.first.getFromId());
                                if (null == userEntity && value.second) {
                                    IMContactManager.getInstance().loadUser(value.first.getFromId());
                                    userEntity = IMContactManager.getInstance().getCachedOrDbUser(value.first.getFromId());
                                }
                                // findGroupMember runs whether or not the user was found, and the
                                // pair is emitted even when both halves are null; the observer
                                // filters that case.
                                GroupMemberEntity memberEntity = GroupManager.getInstance().findGroupMember(value.first.getToId(), value.first.getFromId());

                                emitter.onNext(new Pair<>(userEntity, memberEntity));
                            } finally {
                                DB_LOCK.release();
                            }
                            emitter.onComplete();
                        }
                    };
                    ValueDisposableObserver<WeakReference<TextView>, Pair<ContactEntity, GroupMemberEntity>> observer = new ValueDisposableObserver<WeakReference<TextView>, Pair<ContactEntity, GroupMemberEntity>>(target) {
                        @Override
                        public void onNext(Pair<ContactEntity, GroupMemberEntity> result) {
                            showMemberName((Pair<ContactEntity, GroupMemberEntity>) result);
                        }

                        public void showMemberName(Pair<ContactEntity, GroupMemberEntity> result) {
                            if (null != value) {
                                TextView target = value.get();
                                if (null != target && target.getTag() instanceof Long) {
                                    Long pId = (Long) target.getTag();
                                    // Text is set only when at least one half was found and every
                                    // non-null half has the tagged peer id. For example, user
                                    // null, member peer 42 and tag 42 passes, and
                                    // getGroupDisplayName gets the member first and the user
                                    // second.
                                    if (pId != null && (result.first != null || result.second != null)
                                            && (result.first == null || result.first.getPeerId() == pId)
                                            && (result.second == null || result.second.getPeerId() == pId)) {
                                        target.setText(UserNameUtils.getGroupDisplayName(result.second, result.first));
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    };
                    Observable.create(source)
                            .subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(observer);
                }

            }

            break;
            // Any other session type leaves the view cleared, with the tag already set.
            default:
                break;
        }
    }
}
