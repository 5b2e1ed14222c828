package brisazo.yscommon;

/**
 * キューの要素
 */
public class yscmsvObj {

	public int		tcSocket;		// yscmTcpSvr のソケット番号(0:なし)
	public Object	objData;		// 受信データ
	public long		onRecvTime;		// 受付時刻(ミリ秒)
}
