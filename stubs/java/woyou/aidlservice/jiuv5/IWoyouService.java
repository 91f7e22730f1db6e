package woyou.aidlservice.jiuv5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the interface of the terminal's integrated printer service (a device that can't be
 * had here), with only the calls AidlUtil makes. Stub hands over a service bound in the same
 * process.
 */
public interface IWoyouService extends IInterface {

    String DESCRIPTOR = "woyou.aidlservice.jiuv5.IWoyouService";

    void printerInit() throws RemoteException;

    /** 0 left, 1 centre, 2 right. */
    void setAlignment(int alignment) throws RemoteException;

    void setFontSize(float size) throws RemoteException;

    void setStyle(boolean bold, boolean underline) throws RemoteException;

    void printText(String text) throws RemoteException;

    void lineWrap(int lines) throws RemoteException;

    abstract class Stub extends Binder implements IWoyouService {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWoyouService asInterface(IBinder binder) {
            return binder == null ? null : (IWoyouService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
