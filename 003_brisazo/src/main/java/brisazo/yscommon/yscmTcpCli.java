/*
 * TCP client holding at most one socket. clConnect opens it, clSendObj and clRecvObj exchange
 * Java-serialized objects over it, and clClose or term drops it. The static helpers take the
 * socket as an argument and are visible to other classes in the package. Failures come back as
 * return codes rather than exceptions.
 */
package brisazo.yscommon;

import java.io.Closeable;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCPクライアント(接続ごとにオブジェクトを1つ送り、1つ受ける)
 */
public class yscmTcpCli {

	private static final int	DEFWAIT = 30;		// 接続待ち秒数の既定値

	private Socket	_sk = null;

	//====================================================================
	// 初期化 :: init  (compress は未使用)
	//====================================================================
	public int init(int compress) {
		return 0;
	}

	//====================================================================
	// 終了 :: term
	//====================================================================
	public void term() {
		clClose();
	}

	//====================================================================
	// 自ホスト名 :: getLocalHost  (ループバックの名前)
	//====================================================================
	public String getLocalHost() {
		return InetAddress.getLoopbackAddress().getHostName();
	}

	//====================================================================
	// 接続 :: clConnect
	// 入力 : ホスト名、ポート番号、接続待ち秒数(0:既定値)
	// 出力 : (int)0:ok 負数:エラー
	//====================================================================
	public int clConnect(String host, int port, int wait) {
		// Closes any previous connection first, so after a failed connect the client has no socket
		// and later sends return -1.
		clClose();
		Socket sk = new Socket();
		try {
			// wait is in seconds; 0 or a negative value uses 30, giving a 30000 ms connect
			// timeout.
			sk.connect(new InetSocketAddress(host, port), (wait > 0 ? wait : DEFWAIT) * 1000);
		} catch (Exception e) {
			closeQuietly(sk);
			return -1;
		}
		_sk = sk;
		return 0;
	}

	//====================================================================
	// 送信 :: clSendObj  出力 : (int)0:ok 負数:エラー
	//====================================================================
	public int clSendObj(Object obj) {
		return sendObj(_sk, obj);
	}

	//====================================================================
	// 受信 :: clRecvObj  出力 : (Object)受信データ null:エラー
	//====================================================================
	public Object clRecvObj() {
		return recvObj(_sk);
	}

	//====================================================================
	// 切断 :: clClose
	//====================================================================
	public void clClose() {
		closeQuietly(_sk);
		_sk = null;
	}

	//==== 以下 yscmTcpSvr と共用
	static int sendObj(Socket sk, Object obj) {
		if (sk == null)
			return -1;
		try {
			// Each call creates a new ObjectOutputStream, which writes a fresh stream header, so
			// the peer must read each object with a new ObjectInputStream, as recvObj does. Sends
			// and receives therefore pair one-to-one.
			ObjectOutputStream out = new ObjectOutputStream(sk.getOutputStream());
			out.writeObject(obj);
			out.flush();
		} catch (Exception e) {
			System.err.println("yscmTcp:send failed:" + e);
			return -2;
		}
		return 0;
	}

	static Object recvObj(Socket sk) {
		if (sk == null)
			return null;
		try {
			// A socket opened by clConnect has no read timeout set, so this blocks until an object
			// arrives or the connection fails.
			return new ObjectInputStream(sk.getInputStream()).readObject();
		} catch (Exception e) {
			System.err.println("yscmTcp:recv failed:" + e);
			return null;
		}
	}

	static void closeQuietly(Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (Exception e) {
		}
	}
}
