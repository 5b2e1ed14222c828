package brisazo.yscnsvr;

/**
 * サーバ起動制御
 */
public class yscnStart {
	//====================================================================
    // メイン :: main
    // 入力 : (String[])arg 実行パラメータ
    // 出力 : なし
    //====================================================================
    public static void main( String[] arg ) {
	    yscnSvProc	proc = new yscnSvProc() ;

		// サーバ処理開始
	    proc.cnSvProc( arg ) ;
    }
}
