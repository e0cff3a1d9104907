package com.ralredor.p2p;

/**
 * Binder interface of the host's P2P service (com.ralredor.p2p.P2PService), in the form the aidl tool
 * generates from IP2PSpiderService.aidl.
 */
public interface IP2PSpiderService extends android.os.IInterface {

	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.ralredor.p2p.IP2PSpiderService {
		/**
		 * Must match the service side exactly; enforceInterface rejects calls whose token differs.
		 */
		private static final java.lang.String DESCRIPTOR = "com.ralredor.p2p.IP2PSpiderService";

		/** Construct the stub and attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.ralredor.p2p.IP2PSpiderService interface,
		 * generating a proxy if needed.
		 */
		public static com.ralredor.p2p.IP2PSpiderService asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// Inside the service's own process the object itself is returned, so calls skip
			// parceling.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.ralredor.p2p.IP2PSpiderService))) {
				return ((com.ralredor.p2p.IP2PSpiderService) iin);
			}
			return new com.ralredor.p2p.IP2PSpiderService.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
			java.lang.String descriptor = DESCRIPTOR;
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(descriptor);
					return true;
				}
				case TRANSACTION_startUp: {
					// Checks the token that the proxy writes with writeInterfaceToken.
					data.enforceInterface(descriptor);
					this.startUp();
					// writeNoException goes before any result, because the proxy calls
					// readException before reading the result.
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_crawl: {
					data.enforceInterface(descriptor);
					java.lang.String _arg0;
					// Arguments are read in the order the proxy writes them.
					_arg0 = data.readString();
					java.lang.String _result = this.crawl(_arg0);
					reply.writeNoException();
					reply.writeString(_result);
					return true;
				}
				case TRANSACTION_stopPlay: {
					data.enforceInterface(descriptor);
					java.lang.String _arg0;
					_arg0 = data.readString();
					this.stopPlay(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_setTimeout: {
					data.enforceInterface(descriptor);
					long _arg0;
					_arg0 = data.readLong();
					this.setTimeout(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_shutDown: {
					data.enforceInterface(descriptor);
					this.shutDown();
					reply.writeNoException();
					return true;
				}
				default: {
					// Unknown codes are left to Binder.
					return super.onTransact(code, data, reply, flags);
				}
			}
		}

		private static class Proxy implements com.ralredor.p2p.IP2PSpiderService {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void startUp() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				// Pooled parcels; they are recycled in the finally block, so they go back to the
				// pool even when transact throws.
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_startUp, _data, _reply, 0);
					// Rethrows an exception reported by the service, before any result is read.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public java.lang.String crawl(java.lang.String url) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				java.lang.String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(url);
					mRemote.transact(Stub.TRANSACTION_crawl, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void stopPlay(java.lang.String channel) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(channel);
					mRemote.transact(Stub.TRANSACTION_stopPlay, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setTimeout(long timeout) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(timeout);
					mRemote.transact(Stub.TRANSACTION_setTimeout, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void shutDown() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_shutDown, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * The codes are fixed by position; both sides must agree, so reordering breaks the calls.
		 * New methods go at the end.
		 */
		static final int TRANSACTION_startUp = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_crawl = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_stopPlay = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_setTimeout = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_shutDown = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
	}

	/**
	 * Each call throws RemoteException when the service process is gone.
	 */
	public void startUp() throws android.os.RemoteException;

	public java.lang.String crawl(java.lang.String url) throws android.os.RemoteException;

	public void stopPlay(java.lang.String channel) throws android.os.RemoteException;

	public void setTimeout(long timeout) throws android.os.RemoteException;

	public void shutDown() throws android.os.RemoteException;
}
