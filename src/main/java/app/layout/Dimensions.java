/*
 * Exposes top, right and left values, a count, and start and end AltitudeUnit bounds.
 */
package app.layout;

import db.AltitudeUnit;

public interface Dimensions extends Source
{
    double getTop();

    double getRight();

    double getLeft();

    int getCount();

    AltitudeUnit getStart();

    AltitudeUnit getEnd();
}
