/*
 * Abstract LinearLayout whose subclasses build their content in setupViews. Only the
 * single-argument constructor calls it; the attribute-set constructor does not.
 */
package evratix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class BaseLinearView extends LinearLayout
{
    //在xml布局中使用的view的时候调用该构造函数进行初始化
    public BaseLinearView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    //在java代码中直接实例化view的时候调用该构造函数进行初始化
    public BaseLinearView(Context context)
    {
        super(context);
        // Runs before the subclass constructor body and field initialisers, so setupViews cannot
        // rely on subclass fields set there.
        setupViews(context);
    }

    //初始化view，由子类实现
    public abstract void setupViews(Context context);
}
