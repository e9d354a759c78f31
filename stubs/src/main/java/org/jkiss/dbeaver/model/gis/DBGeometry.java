// Host stand-in: a geometry value, shown as WKT.
package org.jkiss.dbeaver.model.gis;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKTWriter;

public class DBGeometry {
    private final Geometry geometry;

    public DBGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public int getSRID() {
        return geometry.getSRID();
    }

    public DBGeometry copy() {
        return new DBGeometry(geometry.copy());
    }

    @Override
    public String toString() {
        return new WKTWriter().write(geometry);
    }
}
