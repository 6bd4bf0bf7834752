package com.qualcomm.qct.locapi;

/**
 * Coarse position passed to LocIOControl with 407. Each field setter ORs its ASSIST_POS_VALID_*
 * bit into valid_mask, so the mask lists the fields assigned through setters. Fields never set
 * keep their zero defaults, and their bits stay clear.
 */
public class CoarsePositionInfo extends LocIOControl
{
   /**
    * One bit per optional field, 1L << n. For example, setting latitude, longitude and horizontal
    * uncertainty gives 0x2 | 0x4 | 0x20 = 0x26. These values must stay in step with the bit list
    * on valid_mask.
    */
   public static final long ASSIST_POS_VALID_TIMESTAMP_UTC                   = (1L << 0);
   public static final long ASSIST_POS_VALID_LATITUDE                        = (1L << 1);
   public static final long ASSIST_POS_VALID_LONGITUDE                       = (1L << 2);
   public static final long ASSIST_POS_VALID_ALTITUDE_WRT_ELLIPSOID          = (1L << 3);
   public static final long ASSIST_POS_VALID_ALTITUDE_WRT_MEAN_SEA_LEVEL     = (1L << 4);
   public static final long ASSIST_POS_VALID_HOR_UNC_CIRCULAR                = (1L << 5);
   public static final long ASSIST_POS_VALID_VERT_UNC                        = (1L << 6);
   public static final long ASSIST_POS_VALID_CONFIDENCE_HORIZONTAL           = (1L << 7);
   public static final long ASSIST_POS_VALID_CONFIDENCE_VERTICAL             = (1L << 8);
   public static final long ASSIST_POS_VALID_TIMESTAMP_AGE                   = (1L << 9);
   public static final long ASSIST_POS_VALID_VERT_RELIABILITY                = (1L << 10);
   public static final long ASSIST_POS_VALID_HOR_RELIABILITY                 = (1L << 11);
   public static final long ASSIST_POS_VALID_ALTSOURCE                       = (1L << 12);

   /**
    * -1 has all 64 bits set, so it covers every ASSIST_POS_VALID_* bit above.
    */
   public static final long RPC_LOC_ASSIST_DATA_ALL = -1;

   public CoarsePositionInfo()
   {
      super(INJECT_POSITION);
   }

   public long getValid_mask()
   {
      return valid_mask;
   }
   /**
    * Replaces the whole mask and drops the bits set by earlier field setters. Call it before the
    * field setters, not after them. For example, setLatitude followed by setValid_mask(0) keeps
    * the latitude value but marks it invalid.
    */
   public void setValid_mask(long valid_mask)
   {
      this.valid_mask = valid_mask;
   }

   public long getTimestamp_utc()
   {
      return timestamp_utc;
   }
   public void setTimestamp_utc(long timestamp_utc)
   {
      // Field setters only add bits. Only setValid_mask can clear one, so a field stays marked
      // valid even after it is set to zero.
      this.valid_mask |= ASSIST_POS_VALID_TIMESTAMP_UTC;
      this.timestamp_utc = timestamp_utc;
   }

   public double getLatitude()
   {
      return latitude;
   }
   public void setLatitude(double latitude)
   {
      // Latitude and longitude have separate bits, so one can be marked valid without the other.
      this.valid_mask |= ASSIST_POS_VALID_LATITUDE;
      this.latitude = latitude;
   }

   public double getLongitude()
   {
      return longitude;
   }
   public void setLongitude(double longitude)
   {
      this.valid_mask |= ASSIST_POS_VALID_LONGITUDE;
      this.longitude = longitude;
   }

   public float getAltitude_wrt_ellipsoid()
   {
      return altitude_wrt_ellipsoid;
   }
   public void setAltitude_wrt_ellipsoid(float altitude_wrt_ellipsoid)
   {
      this.valid_mask |= ASSIST_POS_VALID_ALTITUDE_WRT_ELLIPSOID;
      this.altitude_wrt_ellipsoid = altitude_wrt_ellipsoid;
   }

   public float getAltitude_wrt_mean_sea_level()
   {
      return altitude_wrt_mean_sea_level;
   }
   public void setAltitude_wrt_mean_sea_level(float altitude_wrt_mean_sea_level)
   {
      this.valid_mask |= ASSIST_POS_VALID_ALTITUDE_WRT_MEAN_SEA_LEVEL;
      this.altitude_wrt_mean_sea_level = altitude_wrt_mean_sea_level;
   }

   public float getHor_unc_circular()
   {
      return hor_unc_circular;
   }
   public void setHor_unc_circular(float hor_unc_circular)
   {
      this.valid_mask |= ASSIST_POS_VALID_HOR_UNC_CIRCULAR;
      this.hor_unc_circular = hor_unc_circular;
   }

   public float getVert_unc()
   {
      return vert_unc;
   }
   public void setVert_unc(float vert_unc)
   {
      this.valid_mask |= ASSIST_POS_VALID_VERT_UNC;
      this.vert_unc = vert_unc;
   }

   public byte getConfidence_horizontal()
   {
      return confidence_horizontal;
   }
   /**
    * A byte holds -128..127. An int above 127 cast to byte for this call arrives negative, for
    * example (byte) 200 is -56.
    */
   public void setConfidence_horizontal(byte confidence_horizontal)
   {
      this.valid_mask |= ASSIST_POS_VALID_CONFIDENCE_HORIZONTAL;
      this.confidence_horizontal = confidence_horizontal;
   }

   public byte getConfidence_vertical()
   {
      return confidence_vertical;
   }
   public void setConfidence_vertical(byte confidence_vertical)
   {
      this.valid_mask |= ASSIST_POS_VALID_CONFIDENCE_VERTICAL;
      this.confidence_vertical = confidence_vertical;
   }

   public int getTimestamp_age()
   {
      return timestamp_age;
   }
   /**
    * Stored as given with no range check. A zero age still sets the valid bit.
    */
   public void setTimestamp_age(int timestamp_age)
   {
      this.valid_mask |= ASSIST_POS_VALID_TIMESTAMP_AGE;
      this.timestamp_age = timestamp_age;
   }

   /**
    * Reliability levels rise from 0 (not set) to 4 (high). They are used for vertReliability and
    * horReliability.
    */
   public final static int LOC_RELIABILITY_NOT_SET_V02   = 0;     /**<  Reliability is not set  */
   public final static int LOC_RELIABILITY_VERY_LOW_V02  = 1;     /**<  Very low reliability: use it at your own risk  */
   public final static int LOC_RELIABILITY_LOW_V02       = 2;     /**<  Low reliability: little or no cross-checking is possible   */
   public final static int LOC_RELIABILITY_MEDIUM_V02    = 3;     /**<  Medium reliability: limited cross-check passed  */
   public final static int LOC_RELIABILITY_HIGH_V02      = 4;     /**<  High reliability: strong cross-check passed */

   public int getVertReliability()
   {
      return this.vertReliability;
   }
   /**
    * Any int is stored. The value is not checked against the LOC_RELIABILITY_* range 0..4.
    */
   public void setVertReliability(int vertReliability)
   {
      this.valid_mask |= ASSIST_POS_VALID_VERT_RELIABILITY;
      this.vertReliability = vertReliability;
   }

   public int getHorReliability()
   {
      return this.horReliability;
   }
   /**
    * Like the vertical setter, this stores any int without a range check.
    */
   public void setHorReliability(int horReliability)
   {
      this.valid_mask |= ASSIST_POS_VALID_HOR_RELIABILITY;
      this.horReliability = horReliability;
   }


   /**
    * Altitude source codes 0..9, used as the altSource argument of setAltSource.
    */
   public final static int LOC_ALT_SRC_UNKNOWN_V02                     = 0; /**<  Unknown.  */
   public final static int LOC_ALT_SRC_GPS_V02                         = 1; /**<  Intermediate. GPS altitude.  */
   public final static int LOC_ALT_SRC_CELL_ID_V02                     = 2; /**<  Intermediate. Cell ID altitude.  */
   public final static int LOC_ALT_SRC_ENHANCED_CELL_ID_V02            = 3; /**<  Intermediate. A-GPS / Cell ID altitude.  */
   public final static int LOC_ALT_SRC_WIFI_V02                        = 4; /**<  Intermediate. WIFI altitude.  */
   public final static int LOC_ALT_SRC_TERRESTRIAL_V02                 = 5; /**<  Intermediate. Terrestrial altitude.  */
   public final static int LOC_ALT_SRC_TERRESTRIAL_HYBRID_V02          = 6; /**<  Intermediate. Terrestrial altitude with other inputs.  */
   public final static int LOC_ALT_SRC_ALTITUDE_DATABASE_V02           = 7; /**<  Intermediate. Altitude database lookup.  */
   public final static int LOC_ALT_SRC_BAROMETRIC_ALTIMETER_V02        = 8; /**<  Intermediate. Barometric altimeter.  */
   public final static int LOC_ALT_SRC_OTHER_V02                       = 9; /**<  Intermediate. Another technology.      */

    /**
     * Values for altSourceCoverage, the third argument of setAltSource.
     */
    public final static int LOC_ALT_UNCERTAINTY_NOT_SPECIFIED_V02      = 0; /**<  Intermediate. Uncertainty is not provided */
     public final static int LOC_ALT_UNCERTAINTY_POINT_V02               = 1; /**<  Intermediate. Uncertainty is provided as a single value */
     public final static int LOC_ALT_UNCERTAINTY_FULL_V02                = 2; /**<  Intermediate. Uncertainty is fully specified */

    /**
     * Values for altSourceLinkage, the second argument of setAltSource.
     */
    public final static int LOC_ALT_SRC_LINKAGE_NOT_SPECIFIED_V02      = 0; /**<  Linkage information is not specified */
     public final static int LOC_ALT_SRC_LINKAGE_FULLY_INTERDEPENDENT_V02        = 1; /**<  Altitude is fully linked to horizontal position */
     public final static int LOC_ALT_SRC_LINKAGE_DEPENDS_ON_LAT_LONG_V02 = 2; /**<  Altitude linkage depends on latitude and longitude */
     public final static int LOC_ALT_SRC_LINKAGE_FULLY_INDEPENDENT_V02   = 3; /**<  Altitude is independent of latitude and longitude */


   /**
    * The three altitude source values share one bit, ASSIST_POS_VALID_ALTSOURCE (0x1000), so they
    * are always stored and marked valid together. None of them is checked against the
    * LOC_ALT_SRC_* or related constants.
    */
   public void setAltSource(int altSource, int altSourceLinkage, int altSourceCoverage)
   {
      this.valid_mask |= ASSIST_POS_VALID_ALTSOURCE;

      this.altSource = altSource;
      this.altSourceLinkage = altSourceLinkage;
      this.altSourceCoverage = altSourceCoverage;

   }

   public int getAltSource()
   {
      return this.altSource;
   }
   public int getAltSourceLinkage()
   {
      return this.altSourceLinkage;
   }
   public int getAltSourceCoverage()
   {
      return this.altSourceCoverage;
   }



   /**
    * Prints fields whether or not their valid bit is set, so an unset field shows as 0 or 0.0.
    * Only the ellipsoid altitude is printed. Sea-level altitude, timestamp age and the altitude
    * source values are left out. The output ends with an empty line.
    */
   public String toString()
   {
      String rVal = "";

      rVal += "  UTC: " + timestamp_utc + "\n";

      rVal += "    Lat: " + latitude + ", ";
      rVal += "Lon: " + longitude + ", ";
      rVal += "Alt: " + altitude_wrt_ellipsoid + "\n";

      rVal += "    Hor Conf: " + confidence_horizontal + ", ";
      rVal += "Vert Conf: " + confidence_vertical + "\n";

      rVal += "    Hor Rel: " + horReliability + ", ";
      rVal += "Vert Rel: " + vertReliability + "\n";

      rVal += "    Hor Unc: " + hor_unc_circular + ", ";
      rVal += "Vert Unc: " + vert_unc + "\n\n";

      return rVal;
   }

   private long valid_mask;                    /**<  \begin{itemize}
                                                   \item Bit field to indicate valid Coarse Position Injection fields
                                                         \begin{itemize}

                                                         \vspace{-6pt}
                                                          \item Bit 0x01           Timestamp UTC
                                                          \item Bit 0x02          Latitude
                                                          \item Bit 0x04         Longitude
                                                          \item Bit 0x08          Altitude (wrt WGS Ellipsoid)
                                                          \item Bit 0x10      Altitude (wrt mean sea level)
                                                          \item Bit 0x20          Horizontal Uncertainty
                                                          \item Bit 0x40             Vertical Uncertainty
                                                          \item Bit 0x80      Horizontal Confidence
                                                          \item Bit 0x100             Vertical Confidence
                                                          \item Bit 0x200           Coarse Position Timestamp Age
                                                          \item Bit 0x400    Vert'l Reliability
                                                          \item Bit 0x800    Horiz'l Reliability
                                                          \item Bit 0x1000   Alt Source
                                                         \end{itemize}
                                                   \end{itemize}
                                                   */

   private long timestamp_utc;                 /**<  \begin{itemize}
                                                   \item UTC time of position calculation \begin{itemize}
                                                         \item Validity Mask:  ASSIST_POS_VALID_TIMESTAMP_UTC
                                                         \end{itemize}
                                                   \end{itemize}
                                                 */

   private double latitude;                    /**<  \begin{itemize}
                                                    \item Latitude \begin{itemize}
                                                          \item Validity Mask:  ASSIST_POS_VALID_LATITUDE
                                                          \end{itemize}
                                                    \end{itemize}
                                                 */

   private double longitude;                   /**<  \begin{itemize}
                                                   \item Longitude \begin{itemize}
                                                         \item Validity Mask:  ASSIST_POS_VALID_LONGITUDE
                                                         \end{itemize}
                                                   \end{itemize}
                                                 */

   private float altitude_wrt_ellipsoid;       /**<  \begin{itemize}
                                                   \item Altitude wrt WGS Ellipsoid \begin{itemize}
                                                         \item Validity Mask:  ASSIST_POS_VALID_ALTITUDE_WRT_ELLIPSOID
                                                         \end{itemize}
                                                   \end{itemize}
                                                 */

   private float altitude_wrt_mean_sea_level;  /**<  \begin{itemize}
                                                   \item Altitude wrt mean sea level \begin{itemize}
                                                         \item Validity Mask:  ASSIST_POS_VALID_ALTITUDE_WRT_MEAN_SEA_LEVEL
                                                         \end{itemize}
                                                    \end{itemize}
                                                 */

   private float hor_unc_circular;             /**<  \begin{itemize}
                                                   \item Horizontal uncertainty \begin{itemize}
                                                         \item Validity Mask:  ASSIST_POS_VALID_HOR_UNC_CIRCULAR
                                                         \end{itemize}
                                                   \end{itemize}
                                                 */

   private float vert_unc;                     /**<  \begin{itemize}
                                                   \item Vertical uncertainty \begin{itemize}
                                                         \item Validity Mask:  ASSIST_POS_VALID_VERT_UNC
                                                         \end{itemize}
                                                   \end{itemize}
                                                 */

   private byte confidence_horizontal;         /**<  \begin{itemize}
                                                   \item Horizontal confidence \begin{itemize}
                                                         \item Validity Mask:  ASSIST_POS_VALID_CONFIDENCE_HORIZONTAL
                                                         \end{itemize}
                                                   \end{itemize}
                                                 */

   private byte confidence_vertical;           /**<  \begin{itemize}
                                                   \item Vertical confidence \begin{itemize}
                                                         \item Validity Mask:  ASSIST_POS_VALID_CONFIDENCE_VERTICAL
                                                         \end{itemize}
                                                   \end{itemize}
                                                 */

   private int timestamp_age;                  /**<  \begin{itemize}
                                                   \item Position timestamp age \begin{itemize}
                                                         \item Validity Mask:  ASSIST_POS_VALID_TIMESTAMP_AGE
                                                         \end{itemize}
                                                   \end{itemize}
                                                 */


   private int vertReliability;      /* LOC_RELIABILITY_NOT_SET_V02 <= Reliability is not set */
                                     /* LOC_RELIABILITY_VERY_LOW_V02 <= Very low reliability: use it at your own risk */
                                     /* LOC_RELIABILITY_LOW_V02 <= Low reliability: little or no cross-checking is possible */
                                     /* LOC_RELIABILITY_MEDIUM_V02 <= Medium reliability: limited cross-check passed */
                                     /* LOC_RELIABILITY_HIGH_V02 <= High reliability: strong cross-check passed */


   private int horReliability;      /* LOC_RELIABILITY_NOT_SET_V02 <= Reliability is not set */
                                     /* LOC_RELIABILITY_VERY_LOW_V02 <= Very low reliability: use it at your own risk */
                                     /* LOC_RELIABILITY_LOW_V02 <= Low reliability: little or no cross-checking is possible */
                                     /* LOC_RELIABILITY_MEDIUM_V02 <= Medium reliability: limited cross-check passed */
                                     /* LOC_RELIABILITY_HIGH_V02 <= High reliability: strong cross-check passed */

   private int altSource;     /* LOC_ALT_SRC_UNKNOWN_V02 <= Unknown.  */
                                     /* LOC_ALT_SRC_GPS Intermediate. GPS altitude.  */
                                     /* LOC_ALT_SRC_CELL_ID Intermediate. Cell ID altitude.  */
                                     /* LOC_ALT_SRC_ENHANCED_CELL_ID Intermediate. A-GPS/Cell ID altitude.  */
                                     /* LOC_ALT_SRC_WIFI Intermediate. WIFI altitude.  */
                                     /* LOC_ALT_SRC_TERRESTRIAL_V02 Terrestrial altitude.  */
                                     /* LOC_ALT_SRC_TERRESTRIAL_HYBRID_V02 Terrestrial altitude with other inputs.  */
                                     /* LOC_ALT_SRC_ALTITUDE_DATABASE_V02 Altitude database lookup.  */
                                     /* LOC_ALT_SRC_BAROMETRIC_ALTIMETER_V02  Intermediate. Barometric altimeter.  */
                                     /* LOC_ALT_SRC_OTHER_V02 Intermediate. Another technology.  */

   private int altSourceLinkage ;
     /* LOC_ALT_SRC_LINKAGE_NOT_SPECIFIED          <= Linkage information is not specified */
     /* LOC_ALT_SRC_LINKAGE_FULLY_INTERDEPENDENT   <= Altitude is fully linked to horizontal position */
     /* LOC_ALT_SRC_LINKAGE_DEPENDS_ON_LAT_LONG    <= Altitude linkage depends on latitude and longitude */
     /* LOC_ALT_SRC_LINKAGE_FULLY_INDEPENDENT Altitude is independent of latitude and longitude */


   private int altSourceCoverage ;

     /* LOC_ALT_UNCERTAINTY_NOT_SPECIFIED      <= Uncertainty is not provided */
     /* LOC_ALT_UNCERTAINTY_POINT          <= Uncertainty is provided as a single value*/
     /* LOC_ALT_UNCERTAINTY_FULL               <= Uncertainty is fully specified*/


}
