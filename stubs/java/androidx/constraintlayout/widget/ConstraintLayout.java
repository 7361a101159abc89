/*
 * Solves only the one chained row; leftToLeft, rightToRight, topToTop, topToBottom and
 * horizontalChainStyle are stored but have no effect here, whereas AndroidX ConstraintLayout
 * applies them.
 */
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AndroidX ConstraintLayout: a frame whose LayoutParams carry the constraint fields
 * and constants the code sets. Its one piece of solving: children linked by leftToRight or
 * rightToLeft stand in one row at the top, in chain order, sharing the width left after their
 * margins by horizontalWeight. Every other child is laid out as in a frame.
 */
public class ConstraintLayout extends FrameLayout {
    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The linked children, in chain order: each stands before the one its rightToLeft names. */
    private List<View> chain() {
        List<View> linked = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams params = (LayoutParams) getChildAt(i).getLayoutParams();
            if (getChildAt(i).getVisibility() != GONE
                    && (params.leftToRight != LayoutParams.UNSET || params.rightToLeft != LayoutParams.UNSET)) {
                linked.add(getChildAt(i));
            }
        }
        List<View> chain = new ArrayList<>();
        while (!linked.isEmpty()) {
            View first = linked.stream().filter(view -> linked.stream().noneMatch(other -> before(other, view)))
                    .findFirst().orElse(linked.get(0));
            linked.remove(first);
            chain.add(first);
        }
        return chain;
    }

    private static boolean before(View left, View right) {
        return ((LayoutParams) left.getLayoutParams()).rightToLeft == right.getId()
                || ((LayoutParams) right.getLayoutParams()).leftToRight == left.getId();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        List<View> chain = chain();
        if (chain.isEmpty()) return;
        float free = getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), weights = 0;
        for (View view : chain) {
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            free -= params.leftMargin + params.rightMargin;
            weights += params.horizontalWeight;
        }
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            if (chain.contains(view)) {
                // Each chained child gets an exact width of free times its weight over the weight
                // sum, whatever its layout width; AndroidX weights only match-constraint children.
                // With both weights left UNSET (-1) and 300 free pixels, each gets 300 * -1 / -2 =
                // 150.
                int width = (int) (free * params.horizontalWeight / weights);
                view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        getChildMeasureSpec(heightMeasureSpec, getPaddingTop()
                        + getPaddingBottom() + params.topMargin + params.bottomMargin, params.height));
            }
            if (view.getVisibility() != GONE) {
                height = Math.max(height, view.getMeasuredHeight() + params.topMargin + params.bottomMargin);
            }
        }
        setMeasuredDimension(getMeasuredWidth(),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int x = getPaddingLeft();
        for (View view : chain()) {
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            x += params.leftMargin;
            int y = getPaddingTop() + params.topMargin;
            view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
            x += view.getMeasuredWidth() + params.rightMargin;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public static final int PARENT_ID = 0;
        public static final int UNSET = -1;
        public static final int CHAIN_SPREAD = 0;

        public int leftToLeft = UNSET;
        public int leftToRight = UNSET;
        public int rightToLeft = UNSET;
        public int rightToRight = UNSET;
        public int topToTop = UNSET;
        public int topToBottom = UNSET;
        public float horizontalWeight = UNSET;
        public int horizontalChainStyle = CHAIN_SPREAD;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
