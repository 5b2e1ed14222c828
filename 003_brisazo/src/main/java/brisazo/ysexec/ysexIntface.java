/*
 * Contract for programs that the exec controller loads by class name: init, then execute only when
 * init returned 0, then term, each given the slot's server object.
 */
package brisazo.ysexec;

//============================================================
public interface ysexIntface {
//============================================================

	int init(ysexSvr sv);

	/**
	 * Its result becomes the job's completion code unless a cancel or timeout replaces it.
	 */
	int execute(ysexSvr sv);

	/**
	 * Called even when init fails or execute throws, and ysexCont ignores its return value.
	 */
	int term(ysexSvr sv);

}
