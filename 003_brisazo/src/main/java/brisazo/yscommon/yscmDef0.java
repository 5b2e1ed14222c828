package brisazo.yscommon;

/**
 * 共通定義(フィールドの型としてだけ使われる)
 */
public class yscmDef0 {
}
