/*
 * Binder interface of TIService for in-app clients (written as the aidl tool writes it, after
 * ITIObserver): the current traffic message list, its batch time and congestion index, observer
 * registration, and the map focus that decides the city. Proxy writes the interface token and the
 * arguments; Stub.onTransact checks the token, reads them back in the same order and writes the
 * result after a no-exception marker.
 */
package com.evleria.maplet.trafinfo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITIService extends IInterface
{
	/**
	 * The base for the service-side implementation: a subclass supplies the six methods, and
	 * onTransact turns each incoming transaction into a call on them.
	 */
	public abstract class Stub extends Binder implements ITIService
	{
		/**
		 * The interface token that every Proxy call writes and enforceInterface checks on arrival;
		 * both sides must hold the same string or the call is rejected.
		 */
		private static final String DESCRIPTOR = "com.evleria.maplet.trafinfo.ITIService";

		/**
		 * Transaction codes shared by Stub and Proxy; both sides must agree on every number, so
		 * renumbering one breaks clients built against the old codes.
		 */
		static final int TRANSACTION_getBatchTime = 1;
		static final int TRANSACTION_getTIMsgList = 2;
		static final int TRANSACTION_getTrafficIndex = 3;
		static final int TRANSACTION_registerListener = 4;
		static final int TRANSACTION_unregisterListener = 5;
		static final int TRANSACTION_updateMapFocus = 6;

		public Stub()
		{
			// Registering this object under DESCRIPTOR lets asInterface in the same process find
			// it through queryLocalInterface.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder, the object itself when it lives in this process, and
		 * otherwise a Proxy that marshals every call.
		 */
		public static ITIService asInterface(IBinder obj)
		{
			if (obj == null)
			{
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof ITIService)
			{
				return (ITIService) iin;
			}
			return new ITIService.Stub.Proxy(obj);
		}

		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
			// Answers the framework's descriptor query with the token, without checking one first.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_getBatchTime:
			{
				data.enforceInterface(DESCRIPTOR);
				int _result = this.getBatchTime();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_getTIMsgList:
			{
				data.enforceInterface(DESCRIPTOR);
				TIMsgList _result = this.getTIMsgList();
				reply.writeNoException();
				// A leading 1 or 0 tells the Proxy whether a list follows, so a null list travels
				// as just the 0.
				if (_result != null)
				{
					reply.writeInt(1);
					_result.writeToParcel(reply, 0);
				}
				else
				{
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_getTrafficIndex:
			{
				data.enforceInterface(DESCRIPTOR);
				int _result = this.getTrafficIndex();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_registerListener:
			{
				data.enforceInterface(DESCRIPTOR);
				// The observer arrives as a binder wrapped by ITIObserver.Stub.asInterface, so a
				// remote client yields a proxy and a null binder yields null.
				ITIObserver _arg0 = ITIObserver.Stub.asInterface(data.readStrongBinder());
				this.registerListener(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterListener:
			{
				data.enforceInterface(DESCRIPTOR);
				ITIObserver _arg0 = ITIObserver.Stub.asInterface(data.readStrongBinder());
				this.unregisterListener(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_updateMapFocus:
			{
				data.enforceInterface(DESCRIPTOR);
				// Longitude is read before latitude, matching the order in which
				// Proxy.updateMapFocus writes them.
				int _arg0 = data.readInt();
				int _arg1 = data.readInt();
				this.updateMapFocus(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			}
			// Codes not matched above fall through to Binder's own handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * The client side: each method fills a parcel, sends it over mRemote and reads the reply
		 * in the same order onTransact writes it.
		 */
		private static class Proxy implements ITIService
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

			public int getBatchTime() throws RemoteException
			{
				// Both parcels come from the framework pool and are returned in finally, even when
				// transact or a read throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// Flag 0 makes the call block until the service has written the reply.
					mRemote.transact(Stub.TRANSACTION_getBatchTime, _data, _reply, 0);
					// If the service reported an exception in place of the no-exception marker, it
					// is rethrown here before any result is read.
					_reply.readException();
					_result = _reply.readInt();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public TIMsgList getTIMsgList() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				TIMsgList _result;
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getTIMsgList, _data, _reply, 0);
					_reply.readException();
					// Reads the presence marker written by onTransact; 0 means the service
					// returned null.
					if (0 != _reply.readInt())
					{
						_result = TIMsgList.CREATOR.createFromParcel(_reply);
					}
					else
					{
						_result = null;
					}
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public int getTrafficIndex() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getTrafficIndex, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public void registerListener(ITIObserver cb) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null observer is sent as a null binder.
					_data.writeStrongBinder(((cb != null) ? (cb.asBinder()) : (null)));
					mRemote.transact(Stub.TRANSACTION_registerListener, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			public void unregisterListener(ITIObserver cb) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder(((cb != null) ? (cb.asBinder()) : (null)));
					mRemote.transact(Stub.TRANSACTION_unregisterListener, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			public void updateMapFocus(int lon, int lat) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(lon);
					_data.writeInt(lat);
					mRemote.transact(Stub.TRANSACTION_updateMapFocus, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	/**
	 * The methods that Stub subclasses implement and Proxy forwards; each may throw
	 * RemoteException when the service process cannot be reached.
	 */
	public int getBatchTime() throws RemoteException;

	public TIMsgList getTIMsgList() throws RemoteException;

	public int getTrafficIndex() throws RemoteException;

	public void registerListener(ITIObserver cb) throws RemoteException;

	public void unregisterListener(ITIObserver cb) throws RemoteException;

	public void updateMapFocus(int lon, int lat) throws RemoteException;
}
