/*
 * Previews a color effect on a grid of gray blocks, 11 across and 5 down, each split into gridSize
 * by gridSize cells that carry a FillArea with their target color. showEffect resets every cell to
 * gray and picks one of three concentric rings. It then posts animationTask, which colors that
 * ring block by block every 20 ms while the overlay animation view plays the effect on each cell.
 */
package com.minovex.sandbox.ui.effect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.common.pixel.FillArea;
import com.minovex.sandbox.model.effect.ColorEffect;
import com.minovex.sandbox.utils.base.ContextUtils;

import java.util.ArrayList;
import java.util.List;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class ColorEffectsPreView extends RelativeLayout {

    /**
     * Indices into mCells for each ring, where index = col * 11 + row. For example, 21 is row 10,
     * col 1. The outer and middle rings run clockwise from the top-left, and the inner ring is the
     * centre line of seven blocks.
     */
    private int[] outerIndex = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 21, 32, 43, 54, 53, 52, 51, 50, 49, 48, 47, 46, 45, 44, 33, 22, 11};
    private int[] middleIndex = new int[]{12, 13, 14, 15, 16, 17, 18, 19, 20, 31, 42, 41, 40, 39, 38, 37, 36, 35, 34, 23};
    private int[] innerIndex = new int[]{24, 25, 26, 27, 28, 29, 30};
    private float cellSize;
    private List<List<PreviewCell>> mCells;

    /**
     * Each run colors the next block of the chosen ring and reschedules itself. Once step reaches
     * the ring's length, cellIndex stays -1 and the chain stops. The outer ring therefore takes 28
     * runs.
     */
    Runnable animationTask = new Runnable() {
        @Override
        public void run() {

            int cellIndex = -1;

            if (ringIndex == 0 && step < outerIndex.length) {
                cellIndex = outerIndex[step];
            } else if (ringIndex == 1 && step < middleIndex.length) {
                cellIndex = middleIndex[step];
            } else if (ringIndex == 2 && step < innerIndex.length) {
                cellIndex = innerIndex[step];
            }

            if (cellIndex >= 0) {
                step++;

                List<PreviewCell> cells = mCells.get(cellIndex);
                for (PreviewCell cell : cells) {
                    // This is the block's real color, set on its FillArea in addCells, replacing
                    // the gray.
                    cell.setBackgroundColor(cell.fillArea.color);
                    preAnimationView.showEffect(colorEffect, cell.fillArea);
                }

                postDelayed(animationTask, 20);
            }
        }
    };
    /**
     * Each block holds gridSize by gridSize cells. Cells are cellSize / gridSize wide, so a whole
     * block still spans cellSize.
     */
    private int gridSize = 2;
    private ColorEffectsPreAnimtionView preAnimationView;
    private int ringIndex = 0;
    private int step = 0;
    private ColorEffect colorEffect;

    public ColorEffectsPreView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ColorEffectsPreView(@NonNull Context context, @Nullable AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cellSize = getContext().getResources().getDimension(R.dimen.s30);
        mCells = new ArrayList<>();

        initView(context);
    }

    private void addCells(int row, int col, float cellSize, RelativeLayout root) {

        List<PreviewCell> cells = new ArrayList<>();

        int grayColor;
        int color;

        // Blocks on the grid's edge get the first color, blocks one step in get the second, and
        // the rest (col 2, rows 2 to 8) get the third. The outer and inner bands share one gray.
        if (row == 0 || row == 10 || col == 0 || col == 4) {
            grayColor = ContextCompat.getColor(App.application, R.color.text_bg_b9b9b9);
            color = ContextCompat.getColor(App.application, R.color.color_effect_pre_view_1);
        } else if (row == 1 || row == 9 || col == 1 || col == 3) {
            grayColor = ContextCompat.getColor(App.application, R.color.text_bg_d8d8d8);
            color = ContextCompat.getColor(App.application, R.color.color_effect_pre_view_2);
        } else {
            grayColor = ContextCompat.getColor(App.application, R.color.text_bg_b9b9b9);
            color = ContextCompat.getColor(App.application, R.color.color_effect_pre_view_3);
        }

        for (int c = 0; c < gridSize; c++) {
            for (int r = 0; r < gridSize; r++) {
                final PreviewCell cell = new PreviewCell(getContext());
                // The extra pixel overlaps neighbouring cells, hiding gaps left when float margins
                // are truncated to int.
                LayoutParams layoutParams = new LayoutParams((int) cellSize + 1, (int) cellSize + 1);
                // Here row is horizontal and col is vertical. With a cell size of m, block row 3,
                // col 1 and sub-cell c 1, r 0, the cell sits at left 7m, top 2m.
                layoutParams.leftMargin = (int) ((row * gridSize + c) * cellSize);
                layoutParams.topMargin = (int) ((col * gridSize + r) * cellSize);
                root.addView(cell, layoutParams);

                // The gray is kept in the tag so showEffect can restore it before each run.
                cell.setTag(R.id.color, grayColor);
                cell.setBackgroundColor(grayColor);
                cell.fillArea = new FillArea(color, row * gridSize + c, col * gridSize + r, color);

                cells.add(cell);
            }
        }

        // Blocks are added with col in the outer loop and row in the inner loop, which produces
        // the col * 11 + row order the ring arrays depend on.
        mCells.add(cells);
    }

    private void initView(Context context) {

        View view = LayoutInflater.from(context).inflate(R.layout.view_color_effects_pre_view,
                this);

        RelativeLayout gridRoot = (RelativeLayout) view.findViewById(R.id.layout_root);

        preAnimationView = (ColorEffectsPreAnimtionView) view.findViewById(R.id.view_animation);

        float miniCellSize = cellSize / gridSize;
        for (int col = 0; col < 5; ++col) {
            for (int row = 0; row < 11; row++) {
                addCells(row, col, miniCellSize, gridRoot);
            }
        }
        // The cells were added after the overlay was inflated, so without this they would cover
        // it.
        preAnimationView.bringToFront();

        preAnimationView.setSize(miniCellSize);
    }

    public void showEffect(ColorEffect colorEffect) {

        // Every cell is reset to gray, clearing the ring colored by the previous run.
        for (List<PreviewCell> cells : mCells)
            for (ImageView cell : cells)
                cell.setBackgroundColor((int) cell.getTag(R.id.color));

        this.colorEffect = colorEffect;

        step = 0;
        // ringIndex picks which ring array animationTask walks. A value outside 0 to 2 would match
        // no branch, and nothing would animate.
        ringIndex = ContextUtils.randomInt(3);

        // The old and new runs would share step and ringIndex, so any pending run is removed
        // before the new one is posted.
        removeCallbacks(animationTask);
        post(animationTask);
    }

    /**
     * An image view that keeps its FillArea, its target color and position in cell units, for
     * animationTask to use.
     */
    public class PreviewCell extends AppCompatImageView {

        public FillArea fillArea;

        public PreviewCell(@NonNull Context context) {
            this(context, null);
        }

        public PreviewCell(@NonNull Context context,
                           @Nullable AttributeSet attrs) {
            this(context, attrs, -1);
        }

        public PreviewCell(@NonNull Context context,
                           @Nullable AttributeSet attrs,
                           int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

    }

}
