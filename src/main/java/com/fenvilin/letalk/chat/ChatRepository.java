/*
 * Runs chat-screen data work off the main thread with RxJava and hands the results to callers
 * through MutableLiveData. Each method that returns something wraps the caller's LiveData in a
 * WeakReference and builds an observer whose deliver step writes into that LiveData only while it
 * is still reachable. It then creates an Observable whose subscribe body queries the local
 * database, the session manager or the HTTP API on the io scheduler and emits on the Android main
 * thread. Inputs reach the background body through a ValueObserver and are read back as value,
 * value.first or value.second. updateMessageStatusAsync is the exception: it returns nothing and
 * delivers no result.
 */
package com.fenvilin.letalk.chat;

import android.arch.lifecycle.MutableLiveData;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.DatabaseManager;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.SessionEntity2;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.response.FileListResponse;
import com.fenvilin.letalk.imservice.entity.AtMessage;
import com.fenvilin.letalk.imservice.entity.ImageMessage;
import com.fenvilin.letalk.imservice.entity.ShareMessage;
import com.fenvilin.letalk.imservice.entity.VideoMessage;
import com.fenvilin.letalk.imservice.event.RecentSessionEvent;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.manager.IMMessageManager;
import com.fenvilin.letalk.imservice.manager.IMSessionManager;
import com.fenvilin.letalk.rx.ValueDisposableObserver;
import com.fenvilin.letalk.rx.ValueObserver;
import com.fenvilin.letalk.ui.entity.date.DaNoMessageEntity;
import com.fenvilin.letalk.ui.entity.date.DateEntity;
import com.fenvilin.letalk.ui.entity.date.DayEntity;
import com.fenvilin.letalk.ui.entity.date.DayTodayEntity;
import com.fenvilin.letalk.ui.entity.date.ForWhiteEntity;
import com.fenvilin.letalk.ui.entity.date.YearAndMonthEntity;
import com.fenvilin.letalk.ui.entity.media.MediaItem;
import com.fenvilin.letalk.ui.entity.media.PictureAndVideoEntity;
import com.fenvilin.letalk.ui.entity.media.TimeEntity;
import com.fenvilin.letalk.utils.FileUtils2;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.letalk.utils.TimeFormatUtils;

import okhttp3.ResponseBody;

import okio.Okio;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Holds only static helpers and no instance state, so each call builds its own pipeline.
 */
public final class ChatRepository {

    /**
     * Runs fire-and-forget: it subscribes on the io scheduler with no observer, so the caller gets
     * no result or error back.
     */
    public static void updateMessageStatusAsync(int state, String sessionKey) {
        Observable.create(new ValueObserver<Pair<Integer, String>, Void[]>(
                new Pair<>(state, sessionKey)
        ) {
            @Override
            public void subscribe(ObservableEmitter<Void[]> emitter) {
                // The Pair holds (state, sessionKey), but the database call takes the session key
                // first and the state second.
                DatabaseManager.getInstance().updateMessageStatus(value.second, value.first);
                // The event is posted after the database write, so listeners that rebuild the
                // recent-session list read the new status.
                IMMessageManager.getInstance().postEvent(new RecentSessionEvent(RecentSessionEvent.Type2.RECENT_SESSION_LIST_UPDATE));
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
    }

    /**
     * Searches one session's messages for query, filters them and delivers the list to liveData
     * through the returned observer.
     */
    public static ValueDisposableObserver<Void[], List<ChatMessage>> searchMessages(
            String sessionKey, String query, MutableLiveData<List<ChatMessage>> liveData) {

        // The LiveData is held weakly so a pending search does not keep it, or whatever observes
        // it, alive. If it has been collected, the result is dropped.
        final WeakReference<MutableLiveData<List<ChatMessage>>> liveDataRef = new WeakReference<>(liveData);

        // onError and onComplete are empty, so a failed search leaves the LiveData holding its
        // previous value.
        ValueDisposableObserver<Void[], List<ChatMessage>> observer = new ValueDisposableObserver<Void[], List<ChatMessage>>(new Void[]{}) {

            @Override
            public void onNext(@NonNull List<ChatMessage> list) {
                deliver(list);
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            // This method delivers with postValue, which queues the value for the main thread. The
            // other methods use setValue, which is allowed because observeOn(mainThread) already
            // runs onNext on that thread.
            public void deliver(@NonNull List<ChatMessage> result) {
                MutableLiveData<List<ChatMessage>> liveData = liveDataRef.get();
                if (liveData != null) {
                    liveData.postValue(result);
                }
            }
        };

        Observable.create(new ValueObserver<Pair<String, String>, List<ChatMessage>>(
                new Pair<>(sessionKey, query)
        ) {
            @Override
            public void subscribe(ObservableEmitter<List<ChatMessage>> emitter) {
                List<ChatMessage> searchResults = DatabaseManager.getInstance().searchMessages(value.first, value.second);
                // Only AtMessage results are filtered. Every other message type the database
                // search returns is kept unchanged.
                if (!searchResults.isEmpty()) {
                    //清理带有@消息的搜索结果
                    List<ChatMessage> removing = new ArrayList<>();
                    for (ChatMessage message : searchResults) {
                        // An AtMessage stays only if its at-content text itself contains the
                        // query, and one with null content or empty text is removed. Example:
                        // query "ok" keeps an AtMessage whose content message is "ok then" and
                        // drops one whose content is "hello".
                        if (message instanceof AtMessage) {
                            AtMessage atMsg = (AtMessage) message;
                            if (atMsg.atMessageContent != null && !TextUtils.isEmpty(atMsg.atMessageContent.message)) {
                                if (!atMsg.atMessageContent.message.contains(value.second)) {
                                    removing.add(message);
                                }
                            } else {
                                removing.add(message);
                            }
                        }
                    }
                    if (!removing.isEmpty()) {
                        // Removals are collected first and applied after the loop, because
                        // removing from searchResults inside the for-each would throw
                        // ConcurrentModificationException.
                        searchResults.removeAll(removing); //清理所有不需要在搜索结果中显示的消息
                    }
                }
                // An empty result is still emitted, so the LiveData is cleared rather than left
                // showing the previous search's list.
                emitter.onNext(searchResults);
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(observer);

        return observer;
    }

    /**
     * Loads a session's share messages and delivers them minus those whose share type is 40964.
     */
    public static ValueDisposableObserver<Void[], List<ChatMessage>> loadNonShareMessages(String sessionKey, MutableLiveData<List<ChatMessage>> liveData) {

        final WeakReference<MutableLiveData<List<ChatMessage>>> liveDataRef = new WeakReference<>(liveData);

        ValueDisposableObserver<Void[], List<ChatMessage>> observer = new ValueDisposableObserver<Void[], List<ChatMessage>>(new Void[]{}) {

            @Override
            public void onNext(@NonNull List<ChatMessage> list) {
                deliver(list);
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            public void deliver(@NonNull List<ChatMessage> result) {
                MutableLiveData<List<ChatMessage>> liveData = liveDataRef.get();
                if (liveData != null) {
                    liveData.setValue(result);
                }
            }
        };

        Observable.create(new ValueObserver<String, List<ChatMessage>>(sessionKey) {
            @Override
            public void subscribe(ObservableEmitter<List<ChatMessage>> emitter) {
                List<ChatMessage> messages = DatabaseManager.getInstance().getShareMessages(value);
                List<ChatMessage> result = new ArrayList<>();
                for (ChatMessage message : messages) {
                    // The cast is unchecked, so every element getShareMessages returns must be a
                    // ShareMessage or the cast throws inside subscribe.
                    ShareMessage shareMessage = (ShareMessage) message;
                    if (shareMessage.share.getType() == 40964) {
                        result.add(shareMessage);
                    }
                }
                // Example: share messages with types 40964, 40964, A and B leave the two with
                // types A and B, and that list is emitted.
                messages.removeAll(result);
                emitter.onNext(messages);
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(observer);

        return observer;
    }

    /**
     * Builds a flat gallery list for a session in which month header entries are interleaved with
     * picture and video items.
     */
    public static ValueDisposableObserver<Void[], List<MediaItem>> loadMediaEntries(String sessionKey, MutableLiveData<List<MediaItem>> liveData) {

        final WeakReference<MutableLiveData<List<MediaItem>>> liveDataRef = new WeakReference<>(liveData);

        ValueDisposableObserver<Void[], List<MediaItem>> observer = new ValueDisposableObserver<Void[], List<MediaItem>>(new Void[]{}) {

            @Override
            public void onNext(@NonNull List<MediaItem> list) {
                deliver(list);
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            public void deliver(@NonNull List<MediaItem> result) {
                MutableLiveData<List<MediaItem>> liveData = liveDataRef.get();
                if (liveData != null) {
                    liveData.setValue(result);
                }
            }
        };

        Observable.create(new ValueObserver<String, List<MediaItem>>(sessionKey) {
            @Override
            public void subscribe(ObservableEmitter<List<MediaItem>> emitter) {
                List<ChatMessage> messages = DatabaseManager.getInstance().getMediaMessages(value);
                List<MediaItem> mediaEntries = new ArrayList<>();
                for (ChatMessage message : messages) {
                    // Each message is reduced to one label per calendar month, so messages from
                    // the same month share a header.
                    String formatDate = TimeFormatUtils.formatMonthLabel(message.getCreated());
                    TimeEntity time = new TimeEntity(formatDate);

                    // contains relies on TimeEntity equality, and a header is added only the first
                    // time its label is seen. Grouping therefore follows the order
                    // getMediaMessages returns: if that order mixes months, later items of an
                    // earlier month land under whichever header was added last.
                    if (!mediaEntries.contains(time)) {
                        mediaEntries.add(time);
                    }
                    // Display type 1011 is handled as a video and any other type as an image.
                    // getMediaMessages must therefore return only these two kinds for the casts to
                    // hold.
                    if (message.getDisplayType() == 1011) {
                        VideoMessage videoMessage = (VideoMessage) message;
                        // Kind 2 marks a video item and carries the video entity's image URL, its
                        // duration and the message id. Images use kind 1 and a duration of 0.
                        mediaEntries.add(new PictureAndVideoEntity(2, videoMessage.getVideoMessageEntity().imageUrl, false,
                                videoMessage.getVideoMessageEntity().videoDuration, videoMessage.getMsgId()));
                    } else {
                        ImageMessage imageMessage = (ImageMessage) message;
                        mediaEntries.add(new PictureAndVideoEntity(1, imageMessage.getUrl(), false, 0, imageMessage.getMsgId()));
                    }
                }
                emitter.onNext(mediaEntries);
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(observer);

        return observer;

    }

    /**
     * Counts messages for the session of message and delivers the number; errors are only printed.
     */
    public static ValueDisposableObserver<Void[], Integer> loadSessionUnreadCount(ChatMessage message, MutableLiveData<Integer> liveData) {
        final WeakReference<MutableLiveData<Integer>> liveDataRef = new WeakReference<>(liveData);

        ValueDisposableObserver<Void[], Integer> observer = new ValueDisposableObserver<Void[], Integer>(new Void[]{}) {

            @Override
            public void onNext(@NonNull Integer integer) {
                deliver(integer);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }

            public void deliver(@NonNull Integer result) {
                MutableLiveData<Integer> liveData = liveDataRef.get();
                if (liveData != null) {
                    liveData.setValue(result);
                }
            }
        };

        Observable.create(new ValueObserver<ChatMessage, Integer>(message) {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                // Looks up the stored copy of message. If it is not in the database, the whole
                // session is counted by its key; otherwise countMessagesFrom counts starting from
                // the stored message.
                ChatMessage session = DatabaseManager.getInstance().findMessage(value);
                if (session == null) {
                    emitter.onNext(DatabaseManager.getInstance().countMessages(value.getSessionKey()));
                } else {
                    emitter.onNext(DatabaseManager.getInstance().countMessagesFrom(session));
                }
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(observer);
        return observer;
    }

    /**
     * Loads a session's history between the session start time and a point just after now, passing
     * count straight through to the database query.
     */
    public static ValueDisposableObserver<Void[], List<ChatMessage>> loadHistoryMessages(
            String sessionKey, Integer count, MutableLiveData<List<ChatMessage>> liveData) {

        final WeakReference<MutableLiveData<List<ChatMessage>>> liveDataRef = new WeakReference<>(liveData);

        ValueDisposableObserver<Void[], List<ChatMessage>> observer = new ValueDisposableObserver<Void[], List<ChatMessage>>(new Void[]{}) {

            @Override
            public void onNext(@NonNull List<ChatMessage> list) {
                deliver(list);
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            public void deliver(@NonNull List<ChatMessage> result) {
                MutableLiveData<List<ChatMessage>> liveData = liveDataRef.get();
                if (liveData != null) {
                    liveData.setValue(result);
                }
            }
        };

        Observable.create(new ValueObserver<Pair<String, Integer>, List<ChatMessage>>(
                new Pair<>(sessionKey, count)
        ) {
            @Override
            public void subscribe(ObservableEmitter<List<ChatMessage>> emitter) {
                // The window ends in Unix seconds, two minutes past the configured clock, so
                // messages stamped up to 120 seconds after that clock still fall inside it.
                // Example: a clock at 1,700,000,000,000 ms gives 1,700,000,000 s, and adding 120
                // makes endTime 1,700,000,120.
                int endTime = (int) (SystemConfig.getInstance().getCalendar().getTimeInMillis() / 1000) + 2 * 60;
                SessionEntity2 sessionEntity2 = IMSessionManager.getInstance().getSessionByKey(value.first);
                // When the session manager has no entry for the key, the fixed start value
                // 99999999 is used instead of a session start time.
                int startTime = sessionEntity2 != null ? sessionEntity2.getStartTime() : 99999999;
                emitter.onNext(DatabaseManager.getInstance().getHistoryMessages(value.first, startTime, endTime, value.second));
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(observer);

        return observer;
    }

    /**
     * Sends data to the server's message store over HTTP. It delivers a string resource id,
     * chat_collect_success or chat_collect_fail, not a count.
     */
    public static ValueDisposableObserver<Void[], Integer> collectMessage(Map<String, Object> data, MutableLiveData<Integer> liveData) {
        final WeakReference<MutableLiveData<Integer>> liveDataRef = new WeakReference<>(liveData);
        ValueDisposableObserver<Void[], Integer> observer = new ValueDisposableObserver<Void[], Integer>(new Void[]{}) {

            @Override
            public void onNext(@NonNull Integer integer) {
                deliver(integer);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // An exception thrown in subscribe, such as a network failure from execute(),
                // lands here and is reported the same way as a non-2xx response.
                deliver(R.string.chat_collect_fail);
            }

            @Override
            public void onComplete() {

            }

            public void deliver(@NonNull Integer result) {
                MutableLiveData<Integer> liveData = liveDataRef.get();
                if (liveData != null) {
                    liveData.setValue(result);
                }
            }
        };

        Observable.create(new ValueObserver<Map<String, Object>, Integer>(data) {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // The query parameters carry the login ticket, fixed service and method names,
                // client type, device name and app version code. The payload itself travels in the
                // form body.
                Map<String, Object> args = new HashMap<>();
                args.put("ticket", IMLoginManager.getInstance().getTicket());
                args.put("_s", "notice");
                args.put("_m", "appendMessageToStore");
                args.put("type", "w");
                args.put("device", "Android");
                args.put("vercode", IMLoginManager.getInstance().getVersionCode());

                okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();
                // The whole data map is serialized to JSON and sent as a single form field named
                // data.
                builder.add(
                        "data",
                        JsonParser.toJson(value)
                );
                okhttp3.FormBody body = builder.build();
                // execute() runs the request synchronously, which blocks only the io thread this
                // body runs on. isSuccessful is true for 2xx status codes.
                if (HttpManager2.getInstance().apiRetrofit.create(HttpApi.class)
                        .postForm("https://api.example/api/w/invoke.htm", args, body).execute().isSuccessful()) {
                    emitter.onNext(R.string.chat_collect_success);
                } else {
                    emitter.onNext(R.string.chat_collect_fail);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(observer);

        return observer;
    }

    //日期转换
    public static ValueDisposableObserver<Void[], List<DateEntity>> loadDateEntries(String sessionKey, MutableLiveData<List<DateEntity>> liveData) {
        // Builds a month-by-month calendar for the session, from the month of its first message
        // time through the current month, and marks which days have messages.
        final WeakReference<MutableLiveData<List<DateEntity>>> liveDataRef = new WeakReference<>(liveData);

        ValueDisposableObserver<Void[], List<DateEntity>> observer = new ValueDisposableObserver<Void[], List<DateEntity>>(new Void[]{}) {

            @Override
            public void onNext(@NonNull List<DateEntity> dateEntities) {
                deliver(dateEntities);
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            public void deliver(@NonNull List<DateEntity> result) {
                MutableLiveData<List<DateEntity>> liveData = liveDataRef.get();
                if (liveData != null) {
                    liveData.setValue(result);
                }
            }
        };

        Observable.create(new ValueObserver<String, List<DateEntity>>(sessionKey) {
            @Override
            public void subscribe(ObservableEmitter<List<DateEntity>> emitter) {
                // The start month comes from the first element of this list, so its order decides
                // where the calendar begins.
                List<Long> messageTimes = DatabaseManager.getInstance().getMessageTimes(value);
                List<DateEntity> dateTag = new ArrayList<>();
                List<String> dateStr = new ArrayList<>();
                long sysTime = SystemConfig.getInstance().getCalendar().getTimeInMillis();
                Date nowDate = new Date(sysTime);
                int monthNum = 0;
                Date startTime;
                // With no message times, the calendar covers only the current month and no day
                // gets marked.
                if (messageTimes == null || messageTimes.isEmpty()) {
                    startTime = TimeFormatUtils.getMonthStart(nowDate);
                    monthNum = 1;
                } else {
                    startTime = TimeFormatUtils.getMonthStart(TimeFormatUtils.toDate(messageTimes.get(0)));
                    monthNum = TimeFormatUtils.monthsBetween(TimeFormatUtils.getMonthEnd(nowDate), startTime);
                    // dateStr gets each day key once, so several messages on the same day produce
                    // a single entry.
                    for (Long aLong : messageTimes) {
                        String date = TimeFormatUtils.formatDayDate(aLong);
                        if (!dateStr.contains(date)) {
                            dateStr.add(date);
                        }
                    }
                }

                // One blank entry instance is reused for every padding cell.
                ForWhiteEntity forWhiteEntity = new ForWhiteEntity();

                // Each pass emits one month: its header, leading blanks, the day cells and, for
                // months other than the current one, trailing blanks. It then moves startTime
                // forward one month.
                for (int i1 = 0; i1 < monthNum; i1++) {
                    // The number of leading blanks equals the value returned here when it is 1 to
                    // 6; any other value, such as 0, adds none. Example: a month whose first day
                    // returns 3 gets three blanks before day 1.
                    int weekday = TimeFormatUtils.getDayOfWeek(startTime);
                    // The header label pairs the four-digit year and two-digit month with their
                    // unit characters.
                    SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy年MM月");
                    String curDay = simpleDateFormat1.format(startTime);

                    YearAndMonthEntity monthEntity = new YearAndMonthEntity(curDay);
                    dateTag.add(monthEntity);

                    switch (weekday) {
                        case 1:
                            dateTag.add(forWhiteEntity);
                            break;
                        case 2:
                            dateTag.add(forWhiteEntity);
                            dateTag.add(forWhiteEntity);
                            break;
                        case 3:
                            dateTag.add(forWhiteEntity);
                            dateTag.add(forWhiteEntity);
                            dateTag.add(forWhiteEntity);
                            break;
                        case 4:
                            dateTag.add(forWhiteEntity);
                            dateTag.add(forWhiteEntity);
                            dateTag.add(forWhiteEntity);
                            dateTag.add(forWhiteEntity);
                            break;
                        case 5:
                            dateTag.add(forWhiteEntity);
                            dateTag.add(forWhiteEntity);
                            dateTag.add(forWhiteEntity);
                            dateTag.add(forWhiteEntity);
                            dateTag.add(forWhiteEntity);
                            break;
                        case 6:
                            dateTag.add(forWhiteEntity);
                            dateTag.add(forWhiteEntity);
                            dateTag.add(forWhiteEntity);
                            dateTag.add(forWhiteEntity);
                            dateTag.add(forWhiteEntity);
                            dateTag.add(forWhiteEntity);
                            break;
                    }

                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    // The current month lists days only from the 1st through the device clock's
                    // current day and gets no trailing blanks. Other months list every day of the
                    // month.
                    if (TimeFormatUtils.isSameMonth(nowDate, startTime)) {
                        Calendar calendar = Calendar.getInstance();
                        int day = calendar.get(Calendar.DATE);
                        Calendar calendar2 = (Calendar) calendar.clone();
                        calendar2.set(Calendar.DAY_OF_MONTH, 1);
                        String dayStr = df.format(calendar2.getTime());
                        DayEntity nestTag = new DayEntity(dayStr);
                        dateTag.add(nestTag);
                        // Example: on the 5th, day 1 is added before the loop and the loop adds
                        // days 2 to 5, five cells in all.
                        for (int i2 = 1; i2 < day; i2++) {
                            calendar2.add(Calendar.DAY_OF_MONTH, 1);
                            String dateStr1 = df.format(calendar2.getTime());
                            DayEntity nestTag1 = new DayEntity(dateStr1);
                            dateTag.add(nestTag1);
                        }
                    } else {
                        // Days are generated from the month start for exactly daysInMonth steps,
                        // so a 30-day month yields 30 cells.
                        int daysInMonth = TimeFormatUtils.getDaysInMonth(startTime);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(startTime);
                        Calendar calendar2 = (Calendar) calendar.clone();
                        for (int i2 = 1; i2 < daysInMonth + 1; i2++) {
                            String dayStr = df.format(calendar2.getTime());
                            DayEntity nestTag = new DayEntity(dayStr);
                            dateTag.add(nestTag);
                            calendar2.add(Calendar.DAY_OF_MONTH, 1);
                        }

                        // Trailing blanks depend on the weekday value of the month's last day. A
                        // value of 0 adds six, 1 to 5 add 6 minus the value, and 6 or any other
                        // value adds none. Example: a month ending on value 4 gets two blanks.
                        int weekday2 = TimeFormatUtils.getDayOfWeek(TimeFormatUtils.getMonthEnd(startTime));
                        switch (weekday2) {
                            case 1:
                                dateTag.add(forWhiteEntity);
                                dateTag.add(forWhiteEntity);
                                dateTag.add(forWhiteEntity);
                                dateTag.add(forWhiteEntity);
                                dateTag.add(forWhiteEntity);
                                break;
                            case 2:
                                dateTag.add(forWhiteEntity);
                                dateTag.add(forWhiteEntity);
                                dateTag.add(forWhiteEntity);
                                dateTag.add(forWhiteEntity);
                                break;
                            case 3:
                                dateTag.add(forWhiteEntity);
                                dateTag.add(forWhiteEntity);
                                dateTag.add(forWhiteEntity);
                                break;
                            case 4:
                                dateTag.add(forWhiteEntity);
                                dateTag.add(forWhiteEntity);
                                break;
                            case 5:
                                dateTag.add(forWhiteEntity);
                                break;
                            case 0:
                                dateTag.add(forWhiteEntity);
                                dateTag.add(forWhiteEntity);
                                dateTag.add(forWhiteEntity);
                                dateTag.add(forWhiteEntity);
                                dateTag.add(forWhiteEntity);
                                dateTag.add(forWhiteEntity);
                                break;

                        }
                    }

                    // startTime is a month start, and adding one month to the 1st lands on the
                    // next month's 1st, so the next pass begins there.
                    Calendar calendar3 = Calendar.getInstance();
                    calendar3.setTime(startTime);
                    calendar3.add(Calendar.MONTH, 1);
                    startTime = calendar3.getTime();
                }

                //对message存在的天打上tag
                for (DateEntity dateEntity : dateTag) {
                    // Item type 2 is a day cell (DayEntity), and only those cells are checked
                    // against the days that have messages.
                    if (dateEntity.getItemType() == 2) {
                        DayEntity d = (DayEntity) dateEntity;
                        // The selection works only if TimeFormatUtils.formatDayDate produces the same
                        // yyyy-MM-dd text as df. Otherwise no day is ever marked, and every day
                        // becomes a no-message entry.
                        if (dateStr.contains(d.date)) {
                            d.selected = true;
                        }
                    }
                }

                //无信息tag
                for (int i = 0; i < dateTag.size(); i++) {
                    // Unselected day cells are replaced in place by no-message entries with the
                    // same date. After this loop, type 2 means a day with messages and type 3 a
                    // day without.
                    if (dateTag.get(i).getItemType() == 2) {
                        DayEntity item = (DayEntity) dateTag.get(i);
                        if (!item.selected) {
                            String date = item.date;
                            DaNoMessageEntity noMessage = new DaNoMessageEntity(date);
                            dateTag.set(i, noMessage);
                        }
                    }
                }

                //今日tag
                if (dateTag.get(dateTag.size() - 1).getItemType() == 2) {
                    // The last entry becomes the today marker, flagged true if it had messages and
                    // false if it was a no-message entry. If the last entry is neither type, such
                    // as a blank, it is left unchanged.
                    DayEntity dayEntity = (DayEntity) dateTag.get(dateTag.size() - 1);
                    DayTodayEntity todayEntity = new DayTodayEntity(dayEntity.date, true);
                    dateTag.set(dateTag.size() - 1, todayEntity);
                } else if (dateTag.get(dateTag.size() - 1).getItemType() == 3) {
                    DaNoMessageEntity daNoMessageEntity = (DaNoMessageEntity) dateTag.get(dateTag.size() - 1);
                    DayTodayEntity todayEntity = new DayTodayEntity(daNoMessageEntity.text, false);
                    dateTag.set(dateTag.size() - 1, todayEntity);
                }
                emitter.onNext(dateTag);
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(observer);
        return observer;
    }

    /**
     * Finds the first message in the session whose creation day, as formatted by formatDayDate,
     * equals key, and delivers it.
     */
    public static ValueDisposableObserver<Void[], ChatMessage> findMessageByTime(String sessionKey, String key, MutableLiveData<ChatMessage> liveData) {
        final WeakReference<MutableLiveData<ChatMessage>> liveDataRef = new WeakReference<>(liveData);
        ValueDisposableObserver<Void[], ChatMessage> observer = new ValueDisposableObserver<Void[], ChatMessage>(new Void[]{}) {

            @Override
            public void onNext(@NonNull ChatMessage message) {
                deliver(message);
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            public void deliver(@NonNull ChatMessage result) {
                MutableLiveData<ChatMessage> liveData = liveDataRef.get();
                if (liveData != null) {
                    liveData.setValue(result);
                }
            }
        };

        Observable.create(new ValueObserver<Pair<String, String>, ChatMessage>(
                new Pair<>(sessionKey, key)
        ) {
            @Override
            public void subscribe(ObservableEmitter<ChatMessage> emitter) {
                List<ChatMessage> messageList = DatabaseManager.getInstance().getMessages(value.first);
                for (ChatMessage message : messageList) {
                    // Objects.equals exists only from API 19, hence the version check. It accepts
                    // a null key, while the older branch calls equals on key and so needs key to
                    // be non-null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (Objects.equals(TimeFormatUtils.formatDayDate(message.getCreated()), value.second)) {
                            // break stops the scan at the first match, so only the earliest match
                            // in getMessages order is delivered. When nothing matches, no value
                            // reaches the LiveData.
                            emitter.onNext(message);
                            emitter.onComplete();
                            break;
                        }
                    } else {
                        if (value.second.equals(TimeFormatUtils.formatDayDate(message.getCreated()))) {
                            emitter.onNext(message);
                            emitter.onComplete();
                            break;
                        }
                    }
                }
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(observer);

        return observer;
    }

    /**
     * Downloads each URL into the per-user cache directory, reuses files already there, and
     * delivers the list of local files.
     */
    public static ValueDisposableObserver<Void[], FileListResponse> downloadFiles(List<String> fileUrls, MutableLiveData<FileListResponse> liveData) {
        final WeakReference<MutableLiveData<FileListResponse>> liveDataRef = new WeakReference<>(liveData);
        ValueDisposableObserver<Void[], FileListResponse> observer = new ValueDisposableObserver<Void[], FileListResponse>(new Void[]{}) {

            @Override
            public void onNext(@NonNull FileListResponse fileListResponse) {
                deliver(fileListResponse);
            }

            // Any failure, including the IOException for a non-2xx response, is turned into a
            // FileListResponse with isSuccess false and the exception message, so observers get a
            // response object on failure too.
            @Override
            public void onError(@NonNull Throwable e) {
                MutableLiveData<FileListResponse> liveData = liveDataRef.get();
                if (liveData != null) {
                    FileListResponse fileListResponse = new FileListResponse();
                    fileListResponse.isSuccess = false;
                    fileListResponse.message = e.getMessage();
                    liveData.setValue(fileListResponse);
                }
            }

            @Override
            public void onComplete() {

            }

            public void deliver(@NonNull FileListResponse result) {
                MutableLiveData<FileListResponse> liveData = liveDataRef.get();
                if (liveData != null) {
                    liveData.setValue(result);
                }
            }
        };

        Observable.create(new ValueObserver<List<String>, FileListResponse>(fileUrls) {
            @Override
            public void subscribe(ObservableEmitter<FileListResponse> emitter) throws Exception {
                // One API proxy serves every download in the batch.
                HttpApi httpApi = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class);
                List<File> files = new ArrayList<>();
                for (String url : value) {
                    // The cache directory is derived from the logged-in peer id, so different
                    // accounts keep separate caches.
                    String cacheName = StringUtils.getCacheDir(IMLoginManager.getInstance().getPeerId());
                    // Cache files are keyed by name alone: if getFileName returns the same name
                    // for two URLs, both resolve to one cached file.
                    String fileName = FileUtils2.getFileName(url);
                    File file1 = new File(cacheName, fileName);
                    // Any existing regular file counts as a hit and skips the request. For that
                    // reason a failed write below must not leave a partial file behind.
                    if (file1.exists() && file1.isFile()) {
                        files.add(file1);
                        continue;
                    }
                    Response<ResponseBody> response1 = httpApi.getUrl(url).execute();
                    if (!response1.isSuccessful()) {
                        // Throwing ends the whole batch: files fetched earlier in the loop stay on
                        // disk, but no success response is emitted.
                        throw new IOException("download failed");
                    }
                    okio.BufferedSink sink = null;
                    try {
                        sink = Okio.buffer(Okio.sink(file1));
                        // bytes() reads the whole body into memory before writing. The file joins
                        // the result only after the flush succeeds.
                        sink.write(response1.body().bytes());
                        sink.flush();
                        files.add(file1);
                    } catch (Exception e) {
                        //noinspection ResultOfMethodCallIgnored
                        file1.delete();
                        // The exception is rethrown after the partial file is deleted. The error
                        // still reaches onError, and a later call will not find a truncated file
                        // and take it as cached.
                        throw e;
                    } finally {
                        // sink stays null when opening the file failed, so only a sink that was
                        // opened gets closed.
                        if (sink != null) {
                            sink.close();
                        }
                    }
                }
                // Files appear in input URL order, and an empty URL list yields a success with an
                // empty file list.
                FileListResponse response = new FileListResponse();
                response.isSuccess = true;
                response.files = files;
                emitter.onNext(response);
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(observer);
        return observer;
    }

    /**
     * Picks the media messages of a session whose message ids appear in messageIds.
     */
    public static ValueDisposableObserver<Void[], List<ChatMessage>> loadMessagesByIds(
            String sessionKey, List<Integer> messageIds, MutableLiveData<List<ChatMessage>> liveData) {
        final WeakReference<MutableLiveData<List<ChatMessage>>> liveDataRef = new WeakReference<>(liveData);

        ValueDisposableObserver<Void[], List<ChatMessage>> observer = new ValueDisposableObserver<Void[], List<ChatMessage>>(new Void[]{}) {

            @Override
            public void onNext(@NonNull List<ChatMessage> list) {
                deliver(list);
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            public void deliver(@NonNull List<ChatMessage> result) {
                MutableLiveData<List<ChatMessage>> liveData = liveDataRef.get();
                if (liveData != null) {
                    liveData.setValue(result);
                }
            }
        };

        Observable.create(new ValueObserver<Pair<String, List<Integer>>, List<ChatMessage>>(
                new Pair<>(sessionKey, messageIds)
        ) {
            @Override
            public void subscribe(ObservableEmitter<List<ChatMessage>> emitter) {
                List<ChatMessage> messages = DatabaseManager.getInstance().getMediaMessages(value.first);
                List<ChatMessage> rslt = new ArrayList<>();
                for (ChatMessage message : messages) {
                    // Result order follows getMediaMessages, not messageIds, and a message whose
                    // id is listed twice is added twice. Example: ids [7, 3, 7] against messages
                    // with ids 3 and 7, in that order, give [3, 7, 7].
                    for (Integer id : value.second) {
                        // As in loadMediaEntries, display type 1011 is cast to VideoMessage and
                        // every other type to ImageMessage. Both branches compare the same message
                        // id; only the cast differs.
                        if (message.getDisplayType() == 1011) {
                            VideoMessage videoMessage = (VideoMessage) message;
                            if (id == videoMessage.getMsgId()) {
                                rslt.add(message);
                            }
                        } else {
                            ImageMessage imageMessage = (ImageMessage) message;
                            if (id == imageMessage.getMsgId()) {
                                rslt.add(message);
                            }
                        }
                    }
                }
                emitter.onNext(rslt);
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(observer);

        return observer;
    }

    /**
     * Delivers the media message whose id equals messageId, scanning the session's
     * getMediaMessages list in order.
     */
    public static ValueDisposableObserver<Void[], ChatMessage> findMessageById(String sessionKey, int messageId, MutableLiveData<ChatMessage> liveData) {
        final WeakReference<MutableLiveData<ChatMessage>> liveDataRef = new WeakReference<>(liveData);

        ValueDisposableObserver<Void[], ChatMessage> observer = new ValueDisposableObserver<Void[], ChatMessage>(new Void[]{}) {

            @Override
            public void onNext(@NonNull ChatMessage message) {
                deliver(message);
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            public void deliver(@NonNull ChatMessage result) {
                MutableLiveData<ChatMessage> liveData = liveDataRef.get();
                if (liveData != null) {
                    liveData.setValue(result);
                }
            }
        };

        Observable.create(new ValueObserver<Pair<String, Integer>, ChatMessage>(
                new Pair<>(sessionKey, messageId)
        ) {
            @Override
            public void subscribe(ObservableEmitter<ChatMessage> emitter) {
                List<ChatMessage> messageList = DatabaseManager.getInstance().getMediaMessages(value.first);
                for (ChatMessage message : messageList) {
                    // Uses the same video/image split as loadMessagesByIds, and nothing is emitted
                    // when no message id matches.
                    if (message.getDisplayType() == 1011) {
                        VideoMessage videoMessage = (VideoMessage) message;
                        if (value.second == videoMessage.getMsgId()) {
                            emitter.onNext(message);
                            emitter.onComplete();
                        }
                    } else {
                        ImageMessage imageMessage = (ImageMessage) message;
                        if (value.second == imageMessage.getMsgId()) {
                            emitter.onNext(message);
                            emitter.onComplete();
                        }
                    }
                }
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(observer);

        return observer;
    }
}
