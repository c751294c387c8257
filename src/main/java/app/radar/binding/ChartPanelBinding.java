/*
 * Declares the typed view references of the elevation screen layout and the ElevationUiState those
 * views display. inflate hands the layout resource to DataBindingUtil, which builds the concrete
 * binding and passes the inflated views to the constructor. The constructor forwards only the root
 * to BindingBase and stores every other view in its final field. The subclass reads viewModel and
 * the text and container fields when it refreshes, while the buttons, sliders, chart and map are
 * only held here.
 */
package app.radar.binding;

import app.util.BindingBase;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.quanoria.android.apps.terrain.radar.lib.android.R;

import com.quanoria.android.apps.terrain.radar.lib.android.ui.chart.ElevationChart;
import com.google.android.gms.maps.MapView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.slider.Slider;

import app.elevation.ElevationUiState;

public abstract class ChartPanelBinding extends BindingBase {
    public final View divider;

    public final MaterialButton playButton;

    public final LinearProgressIndicator progressBar;

    public final TextView subtitleText;

    public final TextView titleText;

    public final TextView valueText;

    public final Slider zoomSlider;

    /**
     * Replacing this takes effect on the next executeBindings pass, which reads it once.
     */
    public ElevationUiState viewModel;
    public final ImageButton locateButton;


    public final ConstraintLayout footerLayout;


    public final MaterialButton resetButton;

    public final MaterialButton shareButton;
    public static final int DEFAULT_FLAG = 0;

    public final ConstraintLayout chartLayout;

    public final Slider elevationSlider;

    public final MaterialCheckBox followCheckBox;

    public final ElevationChart elevationChart;

    public final MapView mapView;
    /**
     * Every argument except root lands in the field of the same name. That includes statsLayout
     * and controlsLayout, which are declared after the constructor but are still final fields that
     * must be assigned here.
     */
    public ChartPanelBinding(View root, MaterialButton shareButton, TextView titleText, TextView subtitleText, Slider elevationSlider, ConstraintLayout statsLayout, LinearProgressIndicator progressBar, TextView valueText, ElevationChart elevationChart, ConstraintLayout chartLayout, View divider, MaterialButton resetButton, ConstraintLayout controlsLayout, ImageButton locateButton, MapView mapView, MaterialCheckBox followCheckBox, Slider zoomSlider, MaterialButton playButton, ConstraintLayout footerLayout) {
        // No binding component; six observed fields.
        super(null, root, 6);
        this.shareButton = shareButton;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.elevationSlider = elevationSlider;
        this.statsLayout = statsLayout;
        this.progressBar = progressBar;
        this.valueText = valueText;
        this.elevationChart = elevationChart;
        this.chartLayout = chartLayout;
        this.divider = divider;
        this.resetButton = resetButton;
        this.controlsLayout = controlsLayout;
        this.locateButton = locateButton;
        this.mapView = mapView;
        this.followCheckBox = followCheckBox;
        this.zoomSlider = zoomSlider;
        this.playButton = playButton;
        this.footerLayout = footerLayout;
    }


    public final ConstraintLayout controlsLayout;

    public final ConstraintLayout statsLayout;

    /**
     * With attachToParent false the caller adds the returned root to a parent itself, and parent
     * only supplies layout parameters. The result is typed as this class, so the layout must be
     * bound to it.
     */
    public static ChartPanelBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.tr_fragment_elevation, parent, attachToParent);
    }

}
