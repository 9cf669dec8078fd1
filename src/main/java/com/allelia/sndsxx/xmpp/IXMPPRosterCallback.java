/*
 * A Binder interface for two callbacks: a change in connection status and the result of creating
 * an account. Stub is the receiving side: a subclass implements the two methods, and onTransact
 * unpacks each incoming parcel and calls them. Proxy is the sending side: it writes the interface
 * token and each boolean as an int, then makes a blocking transact call and rethrows any exception
 * the remote side reported. asInterface picks between the two, so the transaction codes and
 * argument order must match on both sides.
 */
package com.allelia.sndsxx.xmpp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IXMPPRosterCallback extends IInterface {

	public void connectionStatusChanged(boolean connected, boolean later) throws RemoteException;

	public void accountCreated(boolean suc) throws RemoteException;

	public static abstract class Stub extends Binder implements IXMPPRosterCallback {
		private static final String DESCRIPTOR = "com.allelia.sndsxx.xmpp.IXMPPRosterCallback";
		/**
		 * The codes are offsets from FIRST_CALL_TRANSACTION, +0 and +1, and Stub and Proxy must
		 * agree on them.
		 */
		static final int TRANSACTION_connectionStatusChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_accountCreated = (IBinder.FIRST_CALL_TRANSACTION + 1);

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IXMPPRosterCallback asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// In the same process this returns the Stub itself, so calls skip parceling entirely;
			// otherwise the binder is wrapped in a Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IXMPPRosterCallback))) {
				return ((IXMPPRosterCallback) iin);
			}
			return new IXMPPRosterCallback.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Answers descriptor queries from the framework.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_connectionStatusChanged: {
				// enforceInterface throws SecurityException if the caller's token does not match
				// DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				boolean _arg0;
				// Booleans travel as ints, and any nonzero value reads as true; they are read in
				// the same order the Proxy writes them.
				_arg0 = (0 != data.readInt());
				boolean _arg1;
				_arg1 = (0 != data.readInt());
				this.connectionStatusChanged(_arg0, _arg1);
				// Lets the Proxy's readException return normally.
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_accountCreated: {
				data.enforceInterface(DESCRIPTOR);
				boolean _arg0;
				_arg0 = (0 != data.readInt());
				this.accountCreated(_arg0);
				reply.writeNoException();
				return true;
			}
			}
			// Unknown codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IXMPPRosterCallback {

			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void connectionStatusChanged(boolean conn, boolean later) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt((conn ? 1 : 0));
					_data.writeInt((later ? 1 : 0));
					// Flags 0 makes the call synchronous, so the caller blocks until the remote
					// method returns.
					mRemote.transact(Stub.TRANSACTION_connectionStatusChanged, _data, _reply, 0);
					_reply.readException();
				} finally {
					// Both parcels go back to the pool even if transact or readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void accountCreated(boolean suc) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt((suc ? 1 : 0));
					mRemote.transact(Stub.TRANSACTION_accountCreated, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
