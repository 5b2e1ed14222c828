/*
 * Console entry point that calls testLicense and shows a message matching its result. Each case
 * with a message waits for one key press before returning.
 */
package brisazo.yscnsvr;

import brisazo.yscommon.yscmTest;

/**
 * コントロール
 */
public class yscnDisp {
	/**
	 * These three codes are matched against the value that testLicense returns.
	 */
	private static final int ERR_INST = -1 ;	// インストール未完了
	private static final int ERR_OVER = -2 ;	// 試用期間超過
	private static final int ERR_KEY = -3 ;		// ライセンスキー使用エラー

	//====================================================================
    // メイン :: main
    // 入力 : (String[])arg 実行パラメータ
    // 出力 : なし
    //====================================================================
    public static void main( String[] arg ) {
		yscmTest		tst = new yscmTest() ;	// 試用日数チェッククラス
		int				fret = 0 ;
		
	    try {
	    	fret = tst.testLicense() ;
	
			// A positive value means trial days remain; the message is shown and main returns
			// here.
			if( fret > 0 ) {	// 試用日数残り数日
				System.out.println( "「やさしいC/Sシステム」はシェアウェアーです。" ) ;
				System.out.print( "継続して利用される場合はライセンスの購入をお願いします >" ) ;
				System.in.read() ;
				return ;
			}
			if( fret == ERR_INST ) {	// インストール未実施
				System.out.println( "インストールが正しく行われておりません。" ) ;
				System.out.print( "「2.インストール方法」を参照してインストールしてください >" ) ;
				System.in.read() ;
				return ;
			}
			if( fret == ERR_OVER ) {		// 試用期間(30日)過ぎ
				System.out.println( "試用期間（３０日）が過ぎました。" ) ;
				System.out.print( "ライセンスの購入をお願いします >" ) ;
				System.in.read() ;
				return ;
			}
			if( fret == ERR_KEY ) {		// ライセンスキー設定なし
				System.out.println( "ライセンスキーが正しく設定されておりません。" ) ;
				System.out.print( "ライセンスキーを正しく設定してください >" ) ;
				System.in.read() ;
				return ;
			}

	    	// Zero, or a negative value other than -1, -2 and -3, ends without any message.
	    	if( fret <= 0 ) {
	    		return ;		// ライセンス有効
	    	}

			System.out.println( "試用期間が " + fret + " 日後に終了します。" ) ;
			System.out.print( "継続して利用される場合はライセンスの購入をお願いします >" ) ;
			System.in.read() ;

	    } catch( Exception e ) {
	    	e.printStackTrace() ;
	    }
    }
}
