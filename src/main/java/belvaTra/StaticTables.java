/*
 * Approximates two logarithmic conversions with piecewise linear functions: logFreq gives log2 of
 * a frequency and logAmplitude gives an amplitude in decibels (20·log10). Both work the same way.
 * Nested comparisons pick a segment whose ends sit a factor of √2 apart, and a single multiply-add
 * then returns the chord through the exact values at those ends. Each segment's slope is the
 * previous one divided by √2, so the result is exact at every boundary. Between boundaries it is
 * slightly low.
 */
package belvaTra;

/**
 * Cheap piecewise linear approximations of logarithmic functions, avoiding
 * calls to the power and logarithm math functions.
 */
public class StaticTables {

    /**
     * Not meant to be instantiated; every member is static.
     */
    private StaticTables() {}

    /**
     * Piecewise linear approximation of the base 2 logarithm of a frequency.
     *
     * @param frequency frequency to convert
     * @return approximate log2 of frequency
     */
    static public float logFreq(float frequency) {
        // The 21 boundaries run from 14.14214 (10·√2) to 14481.55, each √2 times the previous.
        // They split the input into 22 segments. The tests narrow the range in stages, so any
        // input reaches one return after at most five comparisons. Each segment's intercept is 0.5
        // above the previous one, and each chord meets its neighbours at the shared boundary. For
        // example, at 14.14214 both the first and second formulas give about 3.8219, which is
        // log2(14.14214).
        if (frequency < 452.5485f)
        {
            if (frequency < 56.56856f)
            {
                if (frequency < 28.28428f)
                {
                    if (frequency < 14.14214f)
                    {
                        // Lowest segment, extended linearly downward with no lower bound. Zero
                        // returns 2.114824 instead of minus infinity, and negative inputs simply
                        // give smaller finite values.
                        return frequency * 0.1207105f +
                               2.114824f;
                    }
                    else if (frequency < 20.00001f)
                    {
                        // Worked example: 20 lies just below the 20.00001 boundary, so it lands
                        // here. 20·0.08535527 + 2.614823 ≈ 4.3219, which matches log2(20).
                        return frequency * 0.08535527f +
                               2.614823f;
                    }
                    else
                    {
                        return frequency * 0.06035534f +
                               3.114822f;
                    }
                }
                else if (frequency < 40.00001f)
                {
                    return frequency * 0.04267766f +
                           3.614822f;
                }
                else
                {
                    return frequency * 0.03017766f +
                           4.114822f;
                }
            }
            else if (frequency < 160f)
            {
                if (frequency < 80.00002f)
                {
                    return frequency * 0.02133883f +
                           4.614822f;
                }
                else if (frequency < 113.1371f)
                {
                    return frequency * 0.01508884f +
                           5.114821f;
                }
                else
                {
                    return frequency * 0.01066942f +
                           5.614822f;
                }
            }
            else if (frequency < 226.2742f)
            {
                return frequency * 0.007544414f +
                       6.114823f;
            }
            else if (frequency < 320.0001f)
            {
                return frequency * 0.005334705f +
                       6.614823f;
            }
            else
            {
                // Worked example between boundaries: 440 falls in [320, 452.5). 440·0.0037722 +
                // 7.114825 ≈ 8.7746, while the true log2(440) ≈ 8.7814. That is the small
                // underestimate a chord gives.
                return frequency * 0.0037722f +
                       7.114825f;
            }
        }
        else if (frequency < 2560.001f)
        {
            if (frequency < 1280f)
            {
                if (frequency < 640.0002f)
                {
                    return frequency * 0.002667359f +
                           7.614819f;
                }
                else if (frequency < 905.0969f)
                {
                    return frequency * 0.0018861f +
                           8.114824f;
                }
                else
                {
                    return frequency * 0.001333683f +
                           8.614816f;
                }
            }
            else if (frequency < 1810.194f)
            {
                return frequency * 0.0009430511f +
                       9.114824f;
            }
            else
            {
                return frequency * 0.0006668383f +
                       9.614823f;
            }
        }
        else if (frequency < 7240.775f)
        {
            if (frequency < 3620.388f)
            {
                return frequency * 0.000471526f +
                       10.11482f;
            }
            else if (frequency < 5120.001f)
            {
                return frequency * 0.0003334194f +
                       10.61482f;
            }
            else
            {
                return frequency * 0.000235763f +
                       11.11482f;
            }
        }
        else if (frequency < 10240f)
        {
            return frequency * 0.0001667097f +
                   11.61482f;
        }
        else if (frequency < 14481.55f)
        {
            return frequency * 0.0001178814f +
                   12.11482f;
        }
        else
        {
            // Highest segment, extended linearly upward with no cap. For example, 20000 gives
            // 20000·0.00008335473 + 12.61482 ≈ 14.2819, against a true value of about 14.2877.
            return frequency * 0.00008335473f +
                   12.61482f;
        }
    }

    /**
     * Piecewise linear approximation of an amplitude expressed in decibels.
     *
     * @param amplitude amplitude to convert
     * @return approximate level of amplitude in decibels
     */
    static public float logAmplitude(float amplitude) {
        // The 33 boundaries run from 0.00004315837 up to 2.828427, again √2 apart. They include
        // exact powers of two such as 2^-14 = 0.00006103516 and 0.5, so the input splits into 34
        // segments. The intercept rises by about 3.0103 dB (20·log10 √2) from one segment to the
        // next. Each chord passes through the exact decibel values at both ends of its segment.
        // For example, 0.5 gives 0.5·20.55562 − 16.29841 ≈ −6.0206.
        if (amplitude < 0.01104854f)
        {
            if (amplitude < 0.0004882813f)
            {
                if (amplitude < 0.0001220703f)
                {
                    if (amplitude < 0.00006103516f)
                    {
                        if (amplitude < 0.00004315837f)
                        {
                            // Lowest segment, extended linearly downward. Its lower end gives
                            // about −87.30 dB, but an amplitude of 0 returns −97.57651 instead of
                            // minus infinity. Negative amplitudes give finite values below that.
                            return amplitude * 238141.8f -
                                   97.57651f;
                        }
                        else
                        {
                            return amplitude * 168391.5f -
                                   94.5662f;
                        }
                    }
                    else if (amplitude < 0.00008631674f)
                    {
                        return amplitude * 119070.9f -
                               91.55591f;
                    }
                    else
                    {
                        return amplitude * 84195.8f -
                               88.54561f;
                    }
                }
                else if (amplitude < 0.0002441406f)
                {
                    if (amplitude < 0.0001726335f)
                    {
                        return amplitude * 59535.38f -
                               85.5353f;
                    }
                    else
                    {
                        return amplitude * 42097.92f -
                               82.52501f;
                    }
                }
                else if (amplitude < 0.000345267f)
                {
                    return amplitude * 29767.69f -
                           79.5147f;
                }
                else
                {
                    return amplitude * 21048.94f -
                           76.5044f;
                }
            }
            else if (amplitude < 0.001953125f)
            {
                if (amplitude < 0.0009765625f)
                {
                    if (amplitude < 0.000690534f)
                    {
                        return amplitude * 14883.85f -
                               73.49411f;
                    }
                    else
                    {
                        return amplitude * 10524.47f -
                               70.48381f;
                    }
                }
                else if (amplitude < 0.001381068f)
                {
                    return amplitude * 7441.925f -
                           67.4735f;
                }
                else
                {
                    return amplitude * 5262.244f -
                           64.46322f;
                }
            }
            else if (amplitude < 0.00390625f)
            {
                if (amplitude < 0.002762136f)
                {
                    return amplitude * 3720.962f -
                           61.4529f;
                }
                else
                {
                    return amplitude * 2631.119f -
                           58.44261f;
                }
            }
            else if (amplitude < 0.005524272f)
            {
                return amplitude * 1860.481f -
                       55.4323f;
            }
            else if (amplitude < 0.00781250f)
            {
                return amplitude * 1315.559f -
                       52.42201f;
            }
            else
            {
                return amplitude * 930.2419f -
                       49.41171f;
            }
        }
        else if (amplitude < 0.1767767f)
        {
            if (amplitude < 0.04419417f)
            {
                if (amplitude < 0.02209709f)
                {
                    if (amplitude < 0.015625f)
                    {
                        return amplitude * 657.779f -
                               46.4014f;
                    }
                    else
                    {
                        return amplitude * 465.1202f -
                               43.3911f;
                    }
                }
                else if (amplitude < 0.03125f)
                {
                    return amplitude * 328.8899f -
                           40.38081f;
                }
                else
                {
                    return amplitude * 232.5604f -
                           37.37051f;
                }
            }
            else if (amplitude < 0.08838835f)
            {
                if (amplitude < 0.0625f)
                {
                    return amplitude * 164.4449f -
                           34.3602f;
                }
                else
                {
                    return amplitude * 116.2801f -
                           31.3499f;
                }
            }
            else if (amplitude < 0.125f)
            {
                return amplitude * 82.22246f -
                       28.33961f;
            }
            else
            {
                return amplitude * 58.14004f -
                       25.3293f;
            }
        }
        else if (amplitude < 0.7071068f)
        {
            if (amplitude < 0.3535534f)
            {
                if (amplitude < 0.25f)
                {
                    return amplitude * 41.11124f -
                           22.31901f;
                }
                else
                {
                    return amplitude * 29.07002f -
                           19.3087f;
                }
            }
            else if (amplitude < 0.5f)
            {
                return amplitude * 20.55562f -
                       16.29841f;
            }
            else
            {
                return amplitude * 14.53501f -
                       13.28811f;
            }
        }
        else if (amplitude < 2f)
        {
            if (amplitude < 1f)
            {
                // Both this formula and the next one give exactly 0 at amplitude 1, so unity maps
                // to 0 dB. For example, 0.75 gives 0.75·10.27781 − 10.27781 ≈ −2.5695, against a
                // true −2.4988.
                return amplitude * 10.27781f -
                       10.27781f;
            }
            else if (amplitude < 1.414214f)
            {
                return amplitude * 7.267499f -
                       7.267499f;
            }
            else
            {
                // Worked boundary: 2·5.138907 − 4.257215 ≈ 6.0206, which is 20·log10(2).
                return amplitude * 5.138907f -
                       4.257215f;
            }
        }
        else if (amplitude < 2.828427f)
        {
            return amplitude * 3.633754f -
                   1.246908f;
        }
        else
        {
            // Highest segment, extended linearly with no upper limit. For example, 4 gives
            // 4·2.569451 + 1.763394 ≈ 12.0412, which matches 20·log10(4).
            return amplitude * 2.569451f +
                   1.763394f;
        }
    }

}
