// Stand-in for androidx.car.app:app (not served here): CarConnection reports that no car
// (Android Auto projection or native Android Automotive) is connected.
package androidx.car.app.connection;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public final class CarConnection {
    public static final int CONNECTION_TYPE_NOT_CONNECTED = 0;
    public static final int CONNECTION_TYPE_NATIVE = 1;
    public static final int CONNECTION_TYPE_PROJECTION = 2;

    private final LiveData<Integer> type = new MutableLiveData<>(CONNECTION_TYPE_NOT_CONNECTED);

    public CarConnection(Context context) {}

    public LiveData<Integer> getType() {
        return type;
    }
}
