/*
 * Binder interface for asking a service for an identifier keyed by package name. Stub.asInterface
 * turns an IBinder from a service connection into a DeviceIdManager. Proxy marshals
 * queryIdentifier calls across processes.
 */
package device.id.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DeviceIdManager extends IInterface {

    String queryIdentifier(String packageName) throws RemoteException;

    abstract class Stub extends Binder implements DeviceIdManager {

        /**
         * Returns null for a null binder, the local object when the service runs in this process,
         * and otherwise a Proxy around the remote binder.
         */
        public static DeviceIdManager asInterface(IBinder obj){
            if (obj == null) return null;

            // The descriptor string must match the one Proxy writes, so both use the same literal.
            IInterface iFace = obj.queryLocalInterface("com.coolpad.deviceidsupport.IDeviceIdManager");
            if (iFace != null && iFace instanceof DeviceIdManager) {
                return (DeviceIdManager) iFace;
            }
            return new Proxy(obj);
        }

        public static class Proxy implements DeviceIdManager {
            public IBinder remote = null;

            public Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public String queryIdentifier(String packageName) throws RemoteException {
                String _result;

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager");
                    _data.writeString(packageName);
                    // Flag 0 makes the call synchronous, blocking until the remote side writes its
                    // reply.
                    remote.transact(2, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote into the reply before the
                    // result string is read.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    // The finally block returns both parcels to the pool even if transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }

    }

}
