/*
 * Holds LiveData for announcement lists, types, statistics, detail and announcement items. Each is
 * filled by a static AnnouncementRepository call that receives the LiveData and returns a
 * cancelable request. The fetch methods and the type, statistics and detail getters create their
 * LiveData on first use and then reuse it, so observers attached earlier keep getting later
 * results. Only the list request is cancelled in onCleared.
 */
package com.fenvilin.letalk.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.support.annotation.NonNull;

import com.fenvilin.letalk.rx.CancelableRequest;
import com.fenvilin.letalk.repository.AnnouncementRepository;
import com.fenvilin.letalk.http.response.AfficheClearResponse;
import com.fenvilin.letalk.http.response.AfficheListResponse;
import com.fenvilin.letalk.http.response.AfficheTypeResponse;
import com.fenvilin.letalk.http.response.AfficheUpdateResponse;
import com.fenvilin.letalk.http.entity.BaseAffiche;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class AnnouncementViewModel extends AndroidViewModel {

    private MutableLiveData<AfficheListResponse> listData;
    private MutableLiveData<AfficheTypeResponse> typeData;
    private MutableLiveData<AfficheUpdateResponse> statisticsData;
    private MutableLiveData<AfficheClearResponse> detailData;
    private MutableLiveData<List<BaseAffiche>> afficheData;

    private CancelableRequest<WeakReference<MutableLiveData<AfficheListResponse>>, AfficheListResponse> listTask;
    private CancelableRequest<Void[], List<BaseAffiche>> afficheTask;
    private CancelableRequest<WeakReference<MutableLiveData<AfficheClearResponse>>, AfficheClearResponse> detailTask;
    private CancelableRequest<WeakReference<MutableLiveData<AfficheTypeResponse>>, AfficheTypeResponse> typeTask;
    private CancelableRequest<WeakReference<MutableLiveData<AfficheUpdateResponse>>, AfficheUpdateResponse> statisticsTask;

    public AnnouncementViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Repeated calls reuse the same LiveData and store the newest request in listTask; the earlier
     * request is not cancelled here.
     */
    public MutableLiveData<AfficheListResponse> fetchList(Map<String, Object> params, int pageSize, Context
            context) {
        if (listData == null) {
            listData = new MutableLiveData<>();
        }
        listTask = AnnouncementRepository.fetchList(params, pageSize, listData, context);
        return listData;
    }

    public void fetchTypes(Map<String, Object> params) {
        if (typeData == null) {
            typeData = new MutableLiveData<>();
        }
        typeTask = AnnouncementRepository.fetchTypes(params, typeData);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancels the list request when the ViewModel is cleared, unless it is already cancelled.
        if (listTask != null && !listTask.isCancelled()) {
            listTask.cancel();
        }
    }

    public void fetchStatistics(Map<String, Object> params) {
        if (statisticsData == null) {
            statisticsData = new MutableLiveData<>();
        }
        statisticsTask = AnnouncementRepository.fetchStatistics(params, statisticsData);
    }

    /**
     * Returns null until fetchList has run, unlike the other getters, which create their LiveData
     * on demand.
     */
    public MutableLiveData<AfficheListResponse> getListData() {
        return listData;
    }

    public void fetchDetail(Map<String, Object> paramsMap) {
        if (detailData == null) {
            detailData = new MutableLiveData<>();
        }
        detailTask = AnnouncementRepository.fetchDetail(paramsMap, detailData);
    }

    public MutableLiveData<AfficheTypeResponse> getTypeData() {
        if (typeData == null) {
            typeData = new MutableLiveData<>();
        }
        return typeData;
    }

    public MutableLiveData<AfficheUpdateResponse> getStatisticsData() {
        if (statisticsData == null) {
            statisticsData = new MutableLiveData<>();
        }
        return statisticsData;
    }

    public MutableLiveData<AfficheClearResponse> getDetailData() {
        if (detailData == null) {
            detailData = new MutableLiveData<>();
        }
        return detailData;
    }

    /**
     * Each call creates a new LiveData and starts a new fetch, so observers of an instance
     * returned earlier get no further values from this method.
     */
    public LiveData<List<BaseAffiche>> getAfficheData() {
        afficheData = new MutableLiveData<>();
        afficheTask = AnnouncementRepository.fetchAffiche(getApplication(), afficheData);
        return afficheData;
    }
}
