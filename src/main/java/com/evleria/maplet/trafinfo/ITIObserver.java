/*
 * Binder interface for a one-way callback that tells an observer which city's traffic data
 * changed. Stub is the receiving side. asInterface hands back the local object when caller and
 * observer share a process, and otherwise wraps the binder in Proxy. Proxy writes the interface
 * token and then the city code, and Stub.onTransact checks the token and reads the code back in
 * the same order.
 */
package com.evleria.maplet.trafinfo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITIObserver extends IInterface
{
	public abstract class Stub extends Binder implements ITIObserver
	{
		private static final String DESCRIPTOR = "com.evleria.maplet.trafinfo.ITIObserver";

		static final int TRANSACTION_onTrafficUpdated = 1;

		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}

		public static ITIObserver asInterface(IBinder obj)
		{
			if (obj == null)
			{
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof ITIObserver)
			{
				return (ITIObserver) iin;
			}
			return new ITIObserver.Stub.Proxy(obj);
		}

		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			boolean res;

			switch (code)
			{
			// Answers the framework's descriptor query.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				res = true;
				break;
			case TRANSACTION_onTrafficUpdated:
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				this.onTrafficUpdated(_arg0);
				
				res = true;
				break;
			default:
				res = super.onTransact(code, data, reply, flags);
			}

			return res;
		}

		private static class Proxy implements ITIObserver
		{
			private IBinder mRemote;

			Proxy(IBinder remote)
			{
				mRemote = remote;
			}

			public IBinder asBinder()
			{
				return mRemote;
			}

			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			public void onTrafficUpdated(int 	cityCode) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(cityCode);
	
					// FLAG_ONEWAY with no reply parcel means the call returns without waiting for
					// the observer, and exceptions on the remote side are not reported back.
					mRemote.transact(Stub.TRANSACTION_onTrafficUpdated, _data, null, Binder.FLAG_ONEWAY);
				}
				finally
				{
					// Recycled in finally so the pooled parcel is returned even when transact
					// throws.
					_data.recycle();
				}
			}
		}
	}

	public void onTrafficUpdated(int 	cityCode) throws RemoteException;

}
