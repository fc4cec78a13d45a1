package jp.co.zenratix.neplayer.splineGraph.Utils;

import java.util.ArrayList;

import jp.co.zenratix.neplayer.equalizer.Utils.Constant;

/**
 * Builds cubic Bezier control points for a curve through the knots. Both algorithms return two
 * rows: row 0 holds the first and row 1 the second control point of each of the n = knots.size() -
 * 1 segments.
 */
public class BezierSplineUtil {

    /**
     * Knot class
     */
    public static class Knot {

        /**
         * Every Knot starts with the normal radius; only posX and posY come from the constructor.
         */
        public int radius;
        public float posX;
        public float posY;


        /**
         * Constructor
         * @param posX
         * @param posY
         */
        public Knot(float posX, float posY) {
            radius = Constant.SPLINE__KNOT_RADIUS_NORMAL;
            this.posX = posX;
            this.posY = posY;
        }

    }


    /**
     * compute spline control points : 保留
     * @param knots
     * @return
     */
    public static Knot[][] getCurveControlPointsByDefaultAlgo(ArrayList<Knot> knots) {

        // Fewer than two knots leave no segment, so this method throws, while
        // getCurveControlPointsByIosAlgo returns null.
        if (knots == null || knots.size() < 2)
            throw new IllegalArgumentException("At least two knot points are required");

        int n = knots.size() - 1;
        Knot[] controlPoints1 = new Knot[n];
        Knot[] controlPoints2 = new Knot[n];

        // Special case: Bezier curve should be a straight line.
        if (n == 1) {
            // 3P1 = 2P0 + P3
            float x = (2 * knots.get(0).posX + knots.get(1).posX) / 3f;
            float y = (2 * knots.get(0).posY + knots.get(1).posY) / 3f;
            // With knots (0,0) and (3,6), the first control point is (1,2) and the second is
            // (2,4), a third and two thirds along the line.
            controlPoints1[0] = new Knot(x, y);

            // P2 = 2P1 – P0
            x = 2 * controlPoints1[0].posX - knots.get(0).posX;
            y = 2 * controlPoints1[0].posY - knots.get(0).posY;
            controlPoints2[0] = new Knot(x, y);

            return new Knot[][] { controlPoints1, controlPoints2 };
        }

        // Calculate first Bezier control points
        // Right hand side values need to be calculated
        float[] rhs = new float[n];

        // Set right hand side X values
        for (int i = 1; i < n-1; ++i)
            rhs[i] = 4 * knots.get(i).posX + 2 * knots.get(i + 1).posX;
        // The end rows are set after the loop because they differ from the middle rows. For n == 2
        // the loop does nothing and only these two rows are filled.
        rhs[0] = knots.get(0).posX + 2 * knots.get(1).posX;
        // This row is halved to match the 3.5 pivot in getFirstControlPoints, so changing one
        // needs the other changed too.
        rhs[n-1] = (8 * knots.get(n - 1).posX + knots.get(n).posX) / 2.0f;

        // rhs is reused for Y below, so X must be solved before it is overwritten. The solver
        // returns a new array, so x keeps its values.
        float[] x = getFirstControlPoints(rhs);

        // Set right hand side Y values
        for (int i = 1; i < n - 1; ++i)
            rhs[i] = 4 * knots.get(i).posY + 2 * knots.get(i + 1).posY;
        rhs[0] = knots.get(0).posY + 2 * knots.get(1).posY;
        rhs[n - 1] = (8 * knots.get(n - 1).posY + knots.get(n).posY) / 2.0f;

        float[] y = getFirstControlPoints(rhs);

        // The second point of segment i mirrors the first point of segment i+1 around knot i+1,
        // which keeps the tangent continuous there. The last one lies halfway between the final
        // knot and its first control point.
        for (int i = 0; i < n; ++i) {
            // First control point
            controlPoints1[i] = new Knot(x[i], y[i]);
            // Second control point
            if (i < n - 1)
                controlPoints2[i] = new Knot(2 * knots.get(i + 1).posX - x[i + 1], 2 * knots.get(i + 1).posY - y[i + 1]);
            else
                controlPoints2[i] = new Knot((knots.get(n).posX + x[n-1]) / 2, (knots.get(n).posY + y[n-1]) / 2);
        }

        return new Knot[][] { controlPoints1, controlPoints2 };

    }

    /**
     * compute spline control points
     * @param knots
     * @return
     */
    public static Knot[][] getCurveControlPointsByIosAlgo(ArrayList<Knot> knots) {

        Knot firstControlPoints[];
        Knot secondControlPoints[];

        // A null list or one with fewer than two knots gives null rather than an exception, so
        // callers must check the result.
        if (knots == null || knots.size() < 2)
            return null;

        int n = knots.size() - 1;
        firstControlPoints = new Knot[n];
        secondControlPoints = new Knot[n];

        for (int i = 0; i < n; i++) {

            // i is at most n - 1, so nextIndex is always i + 1 and the modulo never wraps.
            int nextIndex = (i + 1) % knots.size();
            // For i == 0 this points at the last knot, but the else branch below never reads
            // previous.
            int previousIndex = (i - 1 < 0 ? n : i - 1);

            /**
             * Compute first control point
             * 制御点1:
             * control1.X = point.X + ((next.point.X – point.X) * 0.5 + (point.X – previous.point.X) * 0.5) / 3
             * control1.Y = point.Y + ((next.point.Y – point.Y) * 0.5 + (point.Y – previous.point.Y) * 0.5) / 3
             */
            Knot point = knots.get(i);
            Knot previous = knots.get(previousIndex);
            Knot next = knots.get(nextIndex);

            float A = 0.5f;
            float B = 0.5f;

            // The first control point is calculated using the previous, current, and next point.
            // But the first knot does not have a valid previous point and the last knot does not have a valid next point.
            float xc1, yc1;

            // Inner knots use the average of the backward and forward differences. The first knot
            // has no predecessor and uses only half the forward difference. With previous x 0,
            // point 10 and next 30, xc1 = (10 + 5) / 3 = 5, so the control x is 15.
            if (i > 0) {
                xc1 = (next.posX - point.posX) * A + (point.posX - previous.posX) * B;
                yc1 = (next.posY - point.posY) * A + (point.posY - previous.posY) * B;
            } else {
                xc1 = (next.posX - point.posX) * A;
                yc1 = (next.posY - point.posY) * A;
            }
            float C = 3.0f;
            xc1 = xc1 / C;
            yc1 = yc1 / C;

            Knot controlPoint1 = new Knot(point.posX + xc1, point.posY + yc1);

            /**
             * Compute second control point
             * 制御点2:
             * control2.X = next.point.X – ((next.next.point.X – next.point.X) * 0.5 + (next.point.X – point.X) * 0.5) / 3
             * control2.Y = next.point.Y – ((next.next.point.Y – next.point.Y) * 0.5 + (next.point.Y – point.Y) * 0.5) / 3
             */
            Knot nextPoint = knots.get(nextIndex);
            // This wraps to 0 when i == n - 1, but the else branch below does not use
            // nextnextPoint.
            int nextnextIndex = (nextIndex + 1) % knots.size();
            point = knots.get(i);
            Knot nextnextPoint = knots.get(nextnextIndex);

            float xc2, yc2;

            if (i < n - 1) {
                xc2 = (nextnextPoint.posX - nextPoint.posX) * A + (nextPoint.posX - point.posX) * B;
                yc2 = (nextnextPoint.posY - nextPoint.posY) * A + (nextPoint.posY - point.posY) * B;
            } else {
                xc2 = (nextPoint.posX - point.posX) * A;
                yc2 = (nextPoint.posY - point.posY) * A;
            }
            xc2 = xc2 / C;
            yc2 = yc2 / C;

            // The point sits before the next knot by a third of the tangent there, mirroring
            // controlPoint1.
            Knot controlPoint2 = new Knot(nextPoint.posX - xc2, nextPoint.posY - yc2);

            firstControlPoints[i] = controlPoint1;
            secondControlPoints[i] = controlPoint2;
        }

        return new Knot[][] { firstControlPoints, secondControlPoints };
    }

    /********************************************************************************
     *  Solves a tridiagonal system for one of coordinates (x or y) of first Bezier control points.
     *  @param rhs Right hand side vector.
     *  @return Solution vector.
     ********************************************************************************/
    private static float[] getFirstControlPoints(float[] rhs) {
        // Solves the tridiagonal system with Thomas elimination. The pivots are 2 in the first
        // row, 4 in the middle rows and 3.5 in the last, and every off-diagonal is 1. A length-1
        // vector gives rhs[0] / 2.
        int n = rhs.length;
        float[] x = new float[n];  // Solution vector.
        float[] tmp = new float[n]; // Temp workspace.

        float b = 2.0f;
        x[0] = rhs[0] / b;
        for (int i = 1; i < n; i++) {// Decomposition and forward substitution.
            // tmp keeps each eliminated super-diagonal factor for the back substitution.
            tmp[i] = 1 / b;
            b = (i < n - 1 ? 4.0f : 3.5f) - tmp[i];
            x[i] = (rhs[i] - x[i - 1]) / b;
        }
        // This walks from the second-to-last entry back to index 0.
        for (int i = 1; i < n; i++)
            x[n - i - 1] -= tmp[n - i] * x[n - i]; // Backsubstitution.

        return x;
    }

}
