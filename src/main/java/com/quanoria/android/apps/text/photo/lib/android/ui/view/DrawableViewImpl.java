/*
 * Draws a list of movable text items over a transparent view and keeps track of which ones are
 * selected. Touch events hit-test the texts, change the selection and drag the text under the
 * finger, and each change calls the optional selection listener and then updateTexts to resize and
 * redraw. setTexts loads the initial items only once, and addText and selectText add to or select
 * from them later. The state save stores texts and selected ids, and the restore rebuilds the
 * selection from those ids.
 */
package com.quanoria.android.apps.text.photo.lib.android.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import b.c.a.a.h.a.a.a.DrawableTextMapper;
import b.c.a.a.h.a.a.a.f.a.TextData;
import b.c.a.a.h.a.a.a.g.b.Corners;
import b.c.a.a.h.a.a.a.g.b.DrawableText;
import b.c.a.a.h.a.a.a.g.b.Shape;
import b.c.a.a.h.a.a.a.g.b.Size;
import b.c.a.a.h.a.a.a.i.d.DrawableView;
import b.c.a.a.h.a.a.a.i.d.DrawableViewState;

import f.k;
import f.l.d_2;
import f.p.a.l;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class DrawableViewImpl extends View implements DrawableView {
    /**
     * Set when a drag moves a text or forEachSelected runs, and carried across state save and
     * restore.
     */
    public boolean hasChanges;
    public boolean inputEnabled = true;
    public ArrayList<DrawableText> texts = new ArrayList<>();
    /**
     * The texts drawn with the dashed outline paint, and what getSelectedTexts reports.
     */
    public HashSet<DrawableText> selectedTexts = new HashSet<>();
    /**
     * Once true, setTexts ignores further calls, so texts restored from saved state are not
     * replaced by a later load.
     */
    public boolean textsLoaded;
    public final Paint paint = new Paint();
    public f.p.a.a_2<k> onTextSelectionChange;
    /**
     * The text hit by the last ACTION_DOWN, which MOVE events drag; it is cleared on ACTION_UP.
     */
    public DrawableText activeText;
    public boolean moved;
    /**
     * True only when the current gesture's ACTION_DOWN newly added activeText to the selection, as
     * opposed to finding it already there.
     */
    public boolean added;

    public DrawableViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
        setSaveEnabled(true);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        DrawableViewState state = new DrawableViewState(parcelable);
        boolean changes = getHasChanges();
        state.texts = new ArrayList<>(texts);
        // Texts are saved by value, but the selection is saved as ids because the set holds object
        // references.
        ArrayList<Long> selectedIds = new ArrayList<>(b.e.b.c.a_2.I(selectedTexts, 10));
        for (DrawableText text : selectedTexts) {
            selectedIds.add(Long.valueOf(text.id));
        }
        state.selectedIds = new ArrayList<>(selectedIds);
        state.inputEnabled = inputEnabled;
        state.hasChanges = changes;
        state.textsLoaded = textsLoaded;
        Object[] values = {"saving instance", texts};
        Log.d("halo_text_photo", d_2.f(values, ", ", null, null, 0, null, null, 62));
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable parcelable) {
        // Only a DrawableViewState carries this view's fields, so for any other parcelable the
        // method returns after the super call.
        DrawableViewState imageState = parcelable instanceof DrawableViewState ? (DrawableViewState) parcelable : null;
        super.onRestoreInstanceState(imageState != null ? imageState.getSuperState() : null);
        if (imageState == null) {
            return;
        }
        List<DrawableText> restored = d_2.q(new ArrayList<>(imageState.texts));
        texts = new ArrayList<>(restored);
        textsLoaded = imageState.textsLoaded;
        inputEnabled = imageState.inputEnabled;
        setHasChanges(imageState.hasChanges);
        ArrayList<DrawableText> selected = new ArrayList<>();
        // The selection is rebuilt by matching saved ids against the restored texts, so every text
        // whose id is in selectedIds becomes selected.
        for (DrawableText text : imageState.texts) {
            if (imageState.selectedIds.contains(text.id)) {
                selected.add(text);
            }
        }
        HashSet<DrawableText> selectedSet = new HashSet<>(selected);
        selectedTexts = new HashSet<>(selectedSet);
        Object[] values = {"restoring instance", texts};
        Log.d("halo_text_photo", d_2.f(values, ", ", null, null, 0, null, null, 62));
        // Both the listener and the canvas are refreshed so they reflect the restored selection.
        notifySelectionChanged();
        updateTexts();
    }

    private final Size getViewSize() {
        return new Size(getWidth(), getHeight());
    }

    public static final Size viewSizeOf(DrawableViewImpl view) {
        return view.getViewSize();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture to other views while input is disabled.
        if (!inputEnabled) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // check if it is within any text
            DrawableText active = null;
            // The first visible text in list order that passes the padded corner test wins. onDraw
            // paints in the same order, so where texts overlap the one picked is the one drawn
            // underneath.
            for (DrawableText text : texts) {
                if (text.visible) {
                    Shape shape = text.getGeometry().shape;
                    float padding = text.getTouchPadding();
                    Corners corners = shape.corners;
                    if (y + padding > b.e.b.c.a_2.N0(corners.first.y, corners.second.y, corners.fourth.y, corners.third.y)
                            && y - padding < b.e.b.c.a_2.M0(corners.first.y, corners.second.y, corners.fourth.y, corners.third.y)
                            && x + padding > b.e.b.c.a_2.N0(corners.first.x, corners.second.x, corners.fourth.x, corners.third.x)
                            && x - padding < b.e.b.c.a_2.M0(corners.first.x, corners.second.x, corners.fourth.x, corners.third.x)) {
                        active = text;
                        break;
                    }
                }
            }
            added = false;
            if (active != null) {
                // select text
                added = selectedTexts.add(active);
            } else {
                // remove selection
                selectedTexts.clear();
            }
            // keep track of this selection
            activeText = active;
            moved = false;
            notifySelectionChanged();
        } else if (action == MotionEvent.ACTION_UP) {
            DrawableText active = activeText;
            if (active != null) {
                // if text wasn't moved and was already added as selected
                // remove it from the selection
                if (!moved && !added) {
                    selectedTexts.remove(active);
                }
                notifySelectionChanged();
            }
            // this active text is no longer active
            activeText = null;
        } else if (action == MotionEvent.ACTION_MOVE) {
            DrawableText active = activeText;
            if (active != null) {
                active.moveTo(x, y);
                // Any MOVE counts as a drag, so a later UP never deselects, even if the finger
                // barely moved.
                moved = true;
                setHasChanges(true);

                // if more than one is selected, deselect the others
                if (selectedTexts.size() > 1) {
                    d_2.j(selectedTexts, other -> !f.p.b.k.a(other, active));
                    notifySelectionChanged();
                }
            }
        }
        updateTexts();
        // Returning true keeps the rest of the gesture, including MOVE and UP, coming to this
        // view.
        return true;
    }

    @Override
    public void setOnTextSelectionChangeListener(f.p.a.a_2<k> onTextSelectionChange) {
        this.onTextSelectionChange = onTextSelectionChange;
    }

    public void addText(TextData drawableText, Map<String, String> keyValues) {
        // A text the mapper cannot convert is silently ignored.
        DrawableText text = DrawableTextMapper.toDrawableText(drawableText, keyValues);
        if (text == null) {
            return;
        }
        text.updateSize(getViewSize());
        texts.add(text);
        // The new text joins the current selection and is drawn last, on top of the others.
        selectedTexts.add(text);
        notifySelectionChanged();
        updateTexts();
    }

    public void selectText(String key) {
        DrawableText found = null;
        // The first text whose key matches is shown and selected. With no match, listeners and
        // redraw still run.
        for (DrawableText text : texts) {
            if (f.p.b.k.a(text.key, key)) {
                found = text;
                break;
            }
        }
        if (found != null) {
            found.visible = true;
            found.updateSize(getViewSize());
            selectedTexts.add(found);
        }
        notifySelectionChanged();
        updateTexts();
    }

    public void setTexts(List<TextData> texts, Map<String, String> keyValues) {
        if (textsLoaded) {
            return;
        }

        this.texts.clear();
        ArrayList<DrawableText> mapped = new ArrayList<>();
        // Items the mapper returns as null are dropped, so texts can end up shorter than the input
        // list.
        for (TextData data : texts) {
            DrawableText text = DrawableTextMapper.toDrawableText(data, keyValues);
            if (text != null) {
                mapped.add(text);
            }
        }
        this.texts.addAll(mapped);
        textsLoaded = true;
        for (DrawableText text : this.texts) {
            text.updateSize(getViewSize());
        }
        updateTexts();
    }

    /**
     * The action runs on every selected text, and hasChanges is set even if the selection is
     * empty. The method neither notifies listeners nor redraws.
     */
    public final void forEachSelected(l<? super DrawableText, k> action) {
        for (DrawableText text : selectedTexts) {
            action.i(text);
        }
        setHasChanges(true);
    }

    public void setHasChanges(boolean value) {
        hasChanges = value;
    }

    @Override
    public List<TextData> getTexts() {
        ArrayList<TextData> list = new ArrayList<>(b.e.b.c.a_2.I(texts, 10));
        for (DrawableText text : texts) {
            list.add(DrawableTextMapper.toTextData(text));
        }
        return list;
    }

    public void setInputEnabled(boolean enabled) {
        // Enabling or disabling input always clears the selection.
        inputEnabled = enabled;
        clearSelection();
    }

    public void clearSelection() {
        selectedTexts.clear();
        notifySelectionChanged();
        updateTexts();
    }

    public boolean getInputEnabled() {
        return inputEnabled;
    }

    @Override
    public List<TextData> getSelectedTexts() {
        // The order follows HashSet iteration, not drawing order.
        ArrayList<TextData> list = new ArrayList<>(b.e.b.c.a_2.I(selectedTexts, 10));
        for (DrawableText text : selectedTexts) {
            list.add(DrawableTextMapper.toTextData(text));
        }
        return list;
    }

    /**
     * Only selected texts are resized here. All texts are sized in setTexts and onSizeChanged, and
     * each new or found text is sized in addText and selectText. invalidate schedules onDraw.
     */
    public final void updateTexts() {
        for (DrawableText text : selectedTexts) {
            text.updateSize(getViewSize());
        }
        invalidate();
    }

    @Override
    public boolean getHasChanges() {
        return hasChanges;
    }

    public final void notifySelectionChanged() {
        // The listener takes no arguments, so it must read the new state through getSelectedTexts.
        f.p.a.a_2<k> listener = onTextSelectionChange;
        if (listener != null) {
            listener.a();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Object[] values = {"sizeChanged", w, h};
        Log.d("halo_text_photo", d_2.f(values, ", ", null, null, 0, null, null, 62));
        // Every text is resized to the new view size, not only the selected ones.
        for (DrawableText text : texts) {
            text.updateSize(getViewSize());
        }
        // change path effect when re-sizing
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GREEN);
        // Draws 20-pixel dashes separated by 10-pixel gaps.
        paint.setPathEffect(new DashPathEffect(new float[]{20.0F, 10.0F}, 0.0F));
        // The stroke scales with the view: if dimension() returns 1080, the width is 3.6 pixels.
        paint.setStrokeWidth(getViewSize().dimension() / 300.0F);
        updateTexts();
    }

    @Override
    public void onDraw(Canvas canvas) {
        for (DrawableText text : texts) {
            // Selected texts get the outline paint, and the rest get null.
            text.draw(canvas, selectedTexts.contains(text) ? paint : null);
        }
        super.onDraw(canvas);
    }
}
