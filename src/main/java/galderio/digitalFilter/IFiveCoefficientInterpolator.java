/*
 * Contract for coefficient lookup tables: fillMesh fills the table through one callback per grid
 * point, and get writes coefficients for any point into a caller's object.
 */
package galderio.digitalFilter;

public interface IFiveCoefficientInterpolator
{
    public void get(float cutoff, float modifier, final FilterCoefficients filterCoefficients);

    public void fillMesh(final IMeshFiller meshFiller);

    static public interface IMeshFiller
    {
        void computeMeshPoint(float cutoff, float q, final FilterCoefficients filterCoefficients);
    }
}
