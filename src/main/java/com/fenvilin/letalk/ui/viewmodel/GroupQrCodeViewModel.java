/*
 * Produces a group QR code bitmap and saves it as an image, exposing each result as LiveData.
 * generateQrCode asks QrCodeHelper for a bitmap of the given width, and the result lands in
 * qrBitmapResult. uploadQrCode passes a bitmap to QrCodeHelper.saveGroupQrImage, whose String
 * result lands in qrUrlResult. Both LiveData objects are created once and reused, and the observer
 * from each helper call is kept so onCleared can dispose it.
 */
package com.fenvilin.letalk.ui.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.graphics.Bitmap;
import android.support.v4.util.Pair;

import com.fenvilin.letalk.chat.QrCodeHelper;
import com.fenvilin.letalk.rx.ValueDisposableObserver;

public class GroupQrCodeViewModel extends ViewModel {
    private MutableLiveData<Pair<Integer, Bitmap>> qrBitmapResult;
    private MutableLiveData<String> qrUrlResult;
    private ValueDisposableObserver<Void[], Pair<Integer, Bitmap>> qrBitmapRequest;
    private ValueDisposableObserver<Void[], String> qrUrlRequest;

    public GroupQrCodeViewModel() {
        this.qrBitmapResult = new MutableLiveData<>();
        this.qrUrlResult = new MutableLiveData<>();
    }

    /**
     * Stores the new observer in qrBitmapRequest. QrCodeHelper sets the Integer in the posted
     * pair.
     */
    public void generateQrCode(long groupId,int width) {
        qrBitmapRequest = QrCodeHelper.loadSimpleGroupQr(groupId, width, qrBitmapResult);
    }

    public LiveData<Pair<Integer, Bitmap>> getQrBitmap() {
        return this.qrBitmapResult;
    }

    /**
     * Stops a pending bitmap generation and a pending image save from uploadQrCode when the model
     * is cleared.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        if (this.qrBitmapRequest != null && !this.qrBitmapRequest.isDisposed()) {
            this.qrBitmapRequest.dispose();
        }
        if (this.qrUrlRequest != null && !this.qrUrlRequest.isDisposed()) {
            this.qrUrlRequest.dispose();
        }
    }

    /**
     * Returns the same qrUrlResult that getQrUrl exposes, so observing either one gives the saved
     * result.
     */
    public LiveData<String> uploadQrCode(long groupId,Bitmap bitmap) {
        this.qrUrlRequest = QrCodeHelper.saveGroupQrImage(groupId, bitmap, this.qrUrlResult);
        return this.qrUrlResult;
    }

    public LiveData<String> getQrUrl(){
        return this.qrUrlResult;
    }
}
