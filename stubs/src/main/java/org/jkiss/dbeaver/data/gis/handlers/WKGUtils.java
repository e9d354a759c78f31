// Host stand-in: reads WKT, and EWKT with its SRID prefix, into a geometry value.
package org.jkiss.dbeaver.data.gis.handlers;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.gis.DBGeometry;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;

public class WKGUtils {

    public static DBGeometry parseWKT(String wkt) throws DBCException {
        int srid = 0;
        String text = wkt.trim();
        if (text.toUpperCase().startsWith("SRID=")) {
            int separator = text.indexOf(';');
            srid = Integer.parseInt(text.substring(5, separator));
            text = text.substring(separator + 1);
        }
        try {
            Geometry geometry = new WKTReader().read(text);
            geometry.setSRID(srid);
            return new DBGeometry(geometry);
        } catch (ParseException e) {
            throw new DBCException("Error reading WKT geometry", e);
        }
    }
}
