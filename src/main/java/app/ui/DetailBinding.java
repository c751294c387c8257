/*
 * Abstract binding for a location-details layout. It holds ten text views that show latitude and
 * longitude in five notations, one view per axis and notation, plus the root layout. inflate
 * builds the concrete DetailBindingImpl from the location_details layout, and bindData hands an
 * AllCoordinates to that implementation for display.
 */
package app.ui;

import app.location2.AllCoordinates;
import app.util.BindingBase;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textview.MaterialTextView;
import com.melralor.gps.coordinates.lite.R;

public abstract class DetailBinding extends BindingBase {
    public static final int DEFAULT_ID;
    public AllCoordinates allCoordinates;
    public final MaterialTextView latitudeDDMText;
    public final MaterialTextView latitudeDDText;
    public final MaterialTextView latitudeDMSText;
    public final MaterialTextView latitudeMGRSText;
    public final MaterialTextView latitudeUTMText;
    public final MaterialTextView longitudeDDMText;
    public final MaterialTextView longitudeDDText;
    public final MaterialTextView longitudeDMSText;
    public final MaterialTextView longitudeMGRSText;
    public final ConstraintLayout root;
    public final MaterialTextView longitudeUTMText;

    static {
        DEFAULT_ID = 0;
    }

    /**
     * The arguments come in latitude and longitude pairs per notation, except that the UTM pair
     * follows the root layout.
     */
    public DetailBinding(View view, MaterialTextView materialTextView, MaterialTextView materialTextView2, MaterialTextView materialTextView3, MaterialTextView materialTextView4, MaterialTextView materialTextView5, MaterialTextView materialTextView6, MaterialTextView materialTextView7, MaterialTextView materialTextView8, ConstraintLayout constraintLayout, MaterialTextView materialTextView9, MaterialTextView materialTextView10) {
        super(null, view, 0);
        this.latitudeDDText = materialTextView;
        this.longitudeDDText = materialTextView2;
        this.latitudeDDMText = materialTextView3;
        this.longitudeDDMText = materialTextView4;
        this.latitudeDMSText = materialTextView5;
        this.longitudeDMSText = materialTextView6;
        this.latitudeMGRSText = materialTextView7;
        this.longitudeMGRSText = materialTextView8;
        this.root = constraintLayout;
        this.latitudeUTMText = materialTextView9;
        this.longitudeUTMText = materialTextView10;
    }

    /**
     * In DetailBindingImpl this stores the coordinates and requests a rebind. Passing null sets
     * all ten views to null text on the next pass.
     */
    public abstract void bindData(AllCoordinates allCoordinates);

    /**
     * root and attachToRoot go straight to LayoutInflater.inflate, and the view it returns becomes
     * the binding's view.
     */
    public static DetailBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return new DetailBindingImpl(inflater.inflate(R.layout.location_details, root, attachToRoot));
    }
}
