package evratix.android.mvp.entity;

/***
 * @description 详情页中的展示位置改变
 */
public class WordPositionChangeEvent {
}
