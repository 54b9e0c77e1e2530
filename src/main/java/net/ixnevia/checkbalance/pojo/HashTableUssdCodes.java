/*
 * Maps a carrier's network identifier string to the dial string used to check its balance, all
 * held in one public Hashtable. The private constants pair identifiers with dial strings.
 * insertCodes empties the table and then puts every pair, and getUssdCodeForCarrier looks up a key
 * by exact string match. Callers must run insertCodes first: the table starts empty, so every
 * lookup returns null until it has been filled. Entries are put in source order, so a key that is
 * put more than once keeps the value of its last put.
 */
package net.ixnevia.checkbalance.pojo;

import java.util.Hashtable;

/**
 * Each instance owns its own table and fills it only when insertCodes is called on it, so filling
 * one instance leaves any other instance empty. The table's initial capacity of 3 only sets the
 * starting size: a Hashtable grows as entries are added, so the many entries here just cause early
 * rehashing.
 */
public class HashTableUssdCodes {

    // Portugal: 268/03 => Optimus
    // Portugal: 268/06 => TMN
    // Portugal: 268/01 => Vodafone
    public Hashtable<String, String> networkBalanceCodes = new Hashtable<String, String>(3);
    /**
     * Keys are compared as exact strings. The identifiers are written as the country digits
     * followed by the network digits with no separator, so "268/03" in the comment above becomes
     * "26803", and a caller must pass exactly that text. The table field above is public, so other
     * code can add or remove entries directly. Any such change is discarded the next time
     * insertCodes clears the table.
     */
    private final String PT_OPTIMUS_MMC_MNC           = "26803";
    private final String PT_TMN_MMC_MNC                  = "26806";
    private final String PT_VODAFONE_MMC_MNC         = "26801";
    /**
     * Values are stored and returned verbatim with no checking of their format. The table holds
     * whatever string is put, including entries further down that have no star or hash signs.
     */
    private final String PT_OPTIMUS_BALANCE_CODE  = "*123#";
    private final String PT_TMN_BALANCE_CODE         = "*#123#";
    private final String PT_VODAFONE_BALANCE_CODE = "*#100#";

    // Spain: 214/07 => Movistar
    // Spain: 214/03 => Orange
    // Spain: 214/09 => Orange2
    // Spain: 214/01 => Vodafone
    // Spain: 214/06 => Vodafone2
    // Spain: 214/04 => Yoigo
    private final String ES_MOVISTAR_MMC_MNC      = "21407";
    private final String ES_ORANGE1_MMC_MNC      = "21403";
    /**
     * This second Orange identifier gets the same ES_ORANGE_BALANCE_CODE constant as ES_ORANGE1 in
     * insertCodes, so one constant serves two keys. Editing that constant changes both lookups at
     * once.
     */
    private final String ES_ORANGE2_MMC_MNC      = "21409";
    private final String ES_VODAFONE1_MMC_MNC    = "21401";
    /**
     * Both Vodafone identifiers map to ES_VODAFONE_BALANCE_CODE, in the same way as the two Orange
     * keys.
     */
    private final String ES_VODAFONE2_MMC_MNC    = "21406";
    private final String ES_YOIGO_MMC_MNC         = "21404";
    private final String ES_MOVISTAR_BALANCE_CODE = "*133#";
    private final String ES_ORANGE_BALANCE_CODE    = "*111#";
    private final String ES_VODAFONE_BALANCE_CODE = "*134#";
    /**
     * This has the same text as ES_ORANGE_BALANCE_CODE but is a separate constant. Changing one
     * leaves the other operator's entries untouched.
     */
    private final String ES_YOIGO_BALANCE_CODE       = "*111#";

    // U.S.: 310/004 => Verizon
    // U.S.: 310/012 => Verizon
    // U.S.: 310/026 => T-Mobile USA
    // U.S.: 310/160 => T-Mobile USA
    // U.S.: 310/170 => T-Mobile USA
    // U.S.: 310/260 => T-Mobile USA
    // U.S.: 310/490 => T-Mobile USA
    // U.S.: 890/196 => T-Mobile USA
    // U.S.: 310/410 => AT&T
    // U.S.: 310/490 => AT&T
    // U.S.: 310/311 => AT&T
    // U.S.: 310/490 => AT&T
    // U.S.: 310/560 => AT&T
    // U.S.: 310/680 => AT&T
    // U.S.: 311/070 => AT&T
    // U.S.: 311/000 => Mid-Tex
    private final String US_VERIZON1_MMC_MNC          = "31004";
    /**
     * Key lengths are mixed. "31004" and "31012" have five characters, while "310160" has six.
     * Lookup does no padding or trimming, so "310004" would not find the Verizon entry.
     */
    private final String US_VERIZON2_MMC_MNC          = "31012";
    /**
     * "31026" and US_TMOBILE4's "310260" are different keys, because the extra trailing zero makes
     * a distinct string.
     */
    private final String US_TMOBILE1_MMC_MNC           = "31026";
    private final String US_TMOBILE2_MMC_MNC           = "310160";
    private final String US_TMOBILE3_MMC_MNC           = "310170";
    private final String US_TMOBILE4_MMC_MNC           = "310260";
    /**
     * The string "310490" is also used by US_ATANDT1 and US_ATANDT3. In insertCodes the AT&T puts
     * come after this T-Mobile put, so a lookup of "310490" returns US_ATANDT_BALANCE_CODE, not
     * US_TMOBILE_BALANCE_CODE.
     */
    private final String US_TMOBILE5_MMC_MNC           = "310490";
    private final String US_TMOBILE6_MMC_MNC           = "890196";
    private final String US_ATANDT0_MMC_MNC              = "310410";
    /**
     * This has the same text as US_ATANDT3_MMC_MNC, so the two constants name one key and their
     * puts write the same slot.
     */
    private final String US_ATANDT1_MMC_MNC              = "310490";
    private final String US_ATANDT2_MMC_MNC              = "310311";
    private final String US_ATANDT3_MMC_MNC              = "310490";
    private final String US_ATANDT4_MMC_MNC              = "310560";
    private final String US_ATANDT5_MMC_MNC              = "310680";
    private final String US_ATANDT6_MMC_MNC              = "311070";
    private final String US_MIDTEX_MMC_MNC               = "311000";
    private final String US_VERIZON_BALANCE_CODE        = "#225#";
    private final String US_TMOBILE_BALANCE_CODE        = "#225#";
    /**
     * This is shared by US_ATANDT1 through US_ATANDT6.
     */
    private final String US_ATANDT_BALANCE_CODE           = "*646#";
    /**
     * This is used only for US_ATANDT0 ("310410"), so that key gets a different dial string from
     * the other AT&T keys.
     */
    private final String US_ATANDT0_BALANCE_CODE         = "*225#";
    /**
     * This has the same text as US_ATANDT0_BALANCE_CODE but is kept as its own constant.
     */
    private final String US_MIDTEX_BALANCE_CODE         = "*225#";

    // Romania: 226/01 => Vodafone
    // Romania: 226/10 => Orange
    private final String RO_ORANGE_MMC_MNC       = "22610";
    private final String RO_VODAFONE_MMC_MNC = "22601";
    private final String RO_ORANGE_BALANCE_CODE = "*115#";
    private final String RO_VODAFONE_BALANCE_CODE = "*123#";

    // Sweden: 240/07 => TELE2 AB
    private final String SE_TELE2_MMC_MNC            = "24007";
    private final String SE_TELE2_BALANCE_CODE = "*111#";

    // Ireland: 272/03 => Meteor
    // Ireland: 272/02 => O2
    private final String IE_METEOR_MMC_MNC    = "27203";
    private final String IE_O2_MMC_MNC            = "27202";
    private final String IE_METEOR_BALANCE_CODE = "*#100#";
    private final String IE_O2_BALANCE_CODE       = "*100#";

    // Russia: 250/20 => Tele2 Russia
    // Russia: 250/99 => Beeline
    // Russia: 250/01 => MTS
    // Russia: 250/02 => MEGAFON
    // Russia: 250/39 => UTEL
    // Russia: 250/17 => UTEL2
    private final String RU_TELE2_MMC_MNC                = "25020";
    private final String RU_BEELINE_MMC_MNC           = "25099";
    private final String RU_MTS_MMC_MNC                  = "25001";
    private final String RU_MEGAFON_MMC_MNC         = "25002";
    private final String RU_UTEL_MMC_MNC                  = "25039";
    private final String RU_UTEL2_MMC_MNC                = "25017";
    private final String RU_TELE2_BALANCE_CODE       = "*105#";
    private final String RU_BEELINE_BALANCE_CODE        = "*102#";
    private final String RU_MTS_BALANCE_CODE               = "*100#";
    private final String RU_MEGAFON_BALANCE_CODE  = "*102#";
    private final String RU_UTEL_BALANCE_CODE               = "*102#";
    private final String RU_UTEL2_BALANCE_CODE        = "*#102#";

    // France: 208/00 => Orange
    // France: 208/01 => Orange
    // France: 208/02 => Orange
    // France: 208/10 => SFR
    // France: 208/11 => SFR
    // France: 208/13 => SFR
    // France: 208/20 => Bouygues Telecom
    // France: 208/21 => Bouygues Telecom
    // France: 208/88 => Bouygues Telecom
    private final String FR_ORANGE1_MMC_MNC           = "20800";
    private final String FR_ORANGE2_MMC_MNC           = "20801";
    private final String FR_ORANGE3_MMC_MNC           = "20802";
    private final String FR_SFR1_MMC_MNC                  = "20810";
    private final String FR_SFR2_MMC_MNC                  = "20811";
    private final String FR_SFR3_MMC_MNC                  = "20813";
    private final String FR_BOUYGUES1_MMC_MNC       = "20820";
    private final String FR_BOUYGUES2_MMC_MNC       = "20821";
    private final String FR_BOUYGUES3_MMC_MNC       = "20888";
    private final String FR_ORANGE_BALANCE_CODE         = "#123#";
    /**
     * This value has no star or hash signs. getUssdCodeForCarrier returns it exactly as written,
     * like every other value.
     */
    private final String FR_SFR_BALANCE_CODE                  = "950";
    private final String FR_BOUYGUES_BALANCE_CODE     = "630";

    // Poland: 260/01 => Plus GSM (T-Mobile)
    // Poland: 260/02 => ERA GSM (Polkomtel S.A.)
    // Poland: 260/03 => Orange
    private final String PL_PLUS_MMC_MNC           = "26001";
    private final String PL_ERA_MMC_MNC             = "26002";
    private final String PL_ORANGE_MMC_MNC       = "26003";
    private final String PL_PLUS_BALANCE_CODE      = "*100#";
    private final String PL_ERA_BALANCE_CODE         = "*108#";
    private final String PL_ORANGE_BALANCE_CODE = "*124*#";

    // UK: 234/10 => O2
    // UK: 234/11 => O2 (different operator, but still O2)
    // UK: 234/02 => O2 Mobile Data & 3G UMTS
    // UK: 234/30 => T-Mobile
    private final String UK_O21_MMC_MNC                      = "23410";
    private final String UK_O22_MMC_MNC                      = "23411";
    private final String UK_O23_MMC_MNC                      = "23402";
    private final String UK_TMOBILE_MMC_MNC               = "23430";
    private final String UK_O2_BALANCE_CODE              = "*#10#";
    /**
     * This is a plain digit string like the French SFR and Bouygues values. The three UK O2 keys
     * all share UK_O2_BALANCE_CODE instead.
     */
    private final String UK_TMOBILE_BALANCE_CODE    = "150";

    // Bulgaria: 284/01 => M-Tel Mobile
    private final String BG_MTEL_MMC_MNC              = "28401";
    private final String BG_MTEL_BALANCE_CODE    = "*101#";

    // Latvia: 247/01 => LMT
    // Latvia: 247/02 => Tele2
    private final String LV_LMT_MMC_MNC              = "24701";
    private final String LV_TELE2_MMC_MNC          = "24702";
    private final String LV_LMT_BALANCE_CODE    = "*120#";
    private final String LV_TELE2_BALANCE_CODE = "*245#";

    // Belgium: 206/01 => Proximus
    // Belgium: 206/20 => Base
    // Belgium: 206/10 => Mobistar
    private final String BE_PROXIMUS_MMC_MNC        = "20601";
    private final String BE_BASE_MMC_MNC                   = "20620";
    private final String BE_MOBISTAR_MMC_MNC        = "20610";
    private final String BE_PROXIMUS_BALANCE_CODE = "*121#";
    private final String BE_BASE_BALANCE_CODE          = "*777#";
    private final String BE_MOBISTAR_BALANCE_CODE = "*123*#";

    // India: 404/01 => Vodafone
    private final String IN_VODAFONE_MMC_MNC              = "40401";
    private final String IN_VODAFONE_BALANCE_CODE    = "*123#";

    // Croatia: 219/01 => T-Mobile
    private final String HR_TMOBILE_MMC_MNC           = "21901";
    private final String HR_TMOBILE_BALANCE_CODE = "*100#";

    // Ukraine: 255/01 => MTS
    // Ukraine: 255/03 => Kyivstar
    // Ukraine: 255/06 => Life
    private final String UA_MTS_MMC_MNC                  = "25501";
    private final String UA_KYIVSTAR_MMC_MNC         = "25503";
    private final String UA_LIFE_MMC_MNC                  = "25506";
    private final String UA_MTS_BALANCE_CODE        = "*100*10#";
    private final String UA_KYIVSTAR_BALANCE_CODE = "*111#";
    private final String UA_LIFE_BALANCE_CODE            = "*111#";

    // Thailand: 520/01 => AIS
    private final String TH_AIS_MMC_MNC                  = "52001";
    private final String TH_AIS_BALANCE_CODE        = "*121#";

    // Jordan: 416/77 => Orange
    private final String JO_ORANGE_MMC_MNC           = "41677";
    private final String JO_ORANGE_BALANCE_CODE = "*155#";

    // Belarus: 257/02 => Utel
    // Belarus: 257/04 => Life
    // Belarus: 257/01 => Velcom
    private final String BY_UTEL_MMC_MNC                 = "25702";
    private final String BY_LIFE_MMC_MNC                 = "25704";
    private final String BY_VELCOM_MMC_MNC             = "25701";
    private final String BY_UTEL_BALANCE_CODE       = "*100#";
    private final String BY_LIFE_BALANCE_CODE       = "*100#";
    private final String BY_VELCOM_BALANCE_CODE   = "*100*#";

    // Italy: 222/01 => TIM
    // Italy: 222/88 => Wind
    // Italy: 222/10 => Vodafone
    private final String IT_TIM_MMC_MNC                   = "22201";
    private final String IT_WIND_MMC_MNC                  = "22288";
    private final String IT_VODAFONE_MMC_MNC       = "22210";
    private final String IT_TIM_BALANCE_CODE         = "*102#";
    private final String IT_WIND_BALANCE_CODE        = "*123#";
    /**
     * This is another plain digit value. The other two Italian keys use star-and-hash strings.
     */
    private final String IT_VODAFONE_BALANCE_CODE = "414";

    // Norway: 242/02 => NetCom
    private final String NO_NETCOM_MMC_MNC                = "24202";
    private final String NO_NETCOM_BALANCE_CODE      = "*150#";

    // Switzerland: 228/02 => Sunrise
    private final String CH_SUNRISE_MMC_MNC              = "22802";
    private final String CH_SUNRISE_BALANCE_CODE    = "*133#";

    // Kazahstan: 401/01 => Beeline
    private final String KZ_BEELINE_MMC_MNC                   = "40101";
    private final String KZ_BEELINE_BALANCE_CODE         = "*102#";

    // Canada: 302/72 => Rogers
    private final String CA_ROGERS_MMC_MNC                  = "302720";
    private final String CA_ROGERS_BALANCE_CODE        = "*225#";

    // Azerbaijan: 400/02 => Bakcell
    private final String AZ_BAKCELL_MMC_MNC                  = "40002";
    private final String AZ_BAKCELL_BALANCE_CODE        = "*100#";

    // South Africa: 655/01 => Vodacom
    private final String ZA_VODACOM_MMC_MNC                  = "65501";
    private final String ZA_VODACOM_BALANCE_CODE        = "*111#";

    // Georgia: 282/01 => Geocel
    // Georgia: 282/04 => Beeline
    private final String GE_GEOCELL_MMC_MNC                  = "28201";
    private final String GE_BEELINE_MMC_MNC                  = "28204";
    private final String GE_GEOCELL_BALANCE_CODE        = "*120#";
    private final String GE_BEELINE_BALANCE_CODE        = "*110*16#";

    // Turkey: 286/01 => Turkcell
    private final String TR_TURKCELL_MMC_MNC                  = "28601";
    /**
     * This value is longer than the others but is still one opaque string. The table stores and
     * returns it whole, without splitting it at the star signs.
     */
    private final String TR_TURKCELL_BALANCE_CODE        = "*111*00905550000000#";

    // Dominican Republic: 370/01 => Orange
    private final String DO_ORANGE_MMC_MNC                  = "37001";
    private final String DO_ORANGE_BALANCE_CODE        = "*131#";

    // Uzbekistan: 434/07 => MTS
    private final String UZ_MTS_MMC_MNC                       = "43407";
    private final String UZ_MTS_BALANCE_CODE             = "*100#";

    // Malta: 278/01 => Vodafone
    private final String MT_VODAFONE_MMC_MNC             = "27801";
    private final String MT_VODAFONE_BALANCE_CODE   = "*123#";

    // Germany: 262/03 => E-Plus
    private final String DE_EPLUS_MMC_MNC                     = "26203";
    private final String DE_EPLUS_BALANCE_CODE           = "*100#";

    // Moldova: 259/02 => MOLDCELL
    private final String MD_MOLDCELL_MMC_MNC               = "25902";
    /**
     * Values may hold several star-separated parts. Like every other value, this one is a single
     * string in the table.
     */
    private final String MD_MOLDCELL_BALANCE_CODE     = "*794*2*1#";

    // Egypt: 602/02 => Vodafone
    private final String EG_VODAFONE_MMC_MNC           = "60202";
    private final String EG_VODAFONE_BALANCE_CODE = "*105#";

    // UAE: 424/03 => du
    private final String AE_DU_MMC_MNC                         = "42403";
    private final String AE_DU_BALANCE_CODE               = "*135#";

    // Qatar: 427/02 => Vodafone
    private final String QA_VODAFONE_MMC_MNC             = "42702";
    private final String QA_VODAFONE_BALANCE_CODE   = "*129#";

    /**
     * Fills the Hashtable with the USSD codes.
     */
    public void insertCodes() {
        // Clearing first makes the method repeatable. Calling it twice leaves exactly the same
        // entries as calling it once, and it also drops anything other code added through the
        // public field.
        networkBalanceCodes.clear();
        // Portugal => Optimus, TMN, Vodafone
        networkBalanceCodes.put(PT_OPTIMUS_MMC_MNC, PT_OPTIMUS_BALANCE_CODE);
        networkBalanceCodes.put(PT_TMN_MMC_MNC, PT_TMN_BALANCE_CODE);
        networkBalanceCodes.put(PT_VODAFONE_MMC_MNC, PT_VODAFONE_BALANCE_CODE);
        // Spain => Movistar, Orange*2, Vodafone*2, Yoigo
        networkBalanceCodes.put(ES_MOVISTAR_MMC_MNC, ES_MOVISTAR_BALANCE_CODE);
        networkBalanceCodes.put(ES_ORANGE1_MMC_MNC, ES_ORANGE_BALANCE_CODE);
        networkBalanceCodes.put(ES_ORANGE2_MMC_MNC, ES_ORANGE_BALANCE_CODE);
        networkBalanceCodes.put(ES_VODAFONE1_MMC_MNC, ES_VODAFONE_BALANCE_CODE);
        networkBalanceCodes.put(ES_VODAFONE2_MMC_MNC, ES_VODAFONE_BALANCE_CODE);
        networkBalanceCodes.put(ES_YOIGO_MMC_MNC, ES_YOIGO_BALANCE_CODE);
        // U.S. => Verizon*2, T-Mobile USA*6, AT&T*7, Mid-Tex
        networkBalanceCodes.put(US_VERIZON1_MMC_MNC, US_VERIZON_BALANCE_CODE);
        networkBalanceCodes.put(US_VERIZON2_MMC_MNC, US_VERIZON_BALANCE_CODE);
        networkBalanceCodes.put(US_TMOBILE1_MMC_MNC, US_TMOBILE_BALANCE_CODE);
        networkBalanceCodes.put(US_TMOBILE2_MMC_MNC, US_TMOBILE_BALANCE_CODE);
        networkBalanceCodes.put(US_TMOBILE3_MMC_MNC, US_TMOBILE_BALANCE_CODE);
        networkBalanceCodes.put(US_TMOBILE4_MMC_MNC, US_TMOBILE_BALANCE_CODE);
        // This is the first put of "310490", with the T-Mobile code. The AT&T puts for the same
        // key below replace it.
        networkBalanceCodes.put(US_TMOBILE5_MMC_MNC, US_TMOBILE_BALANCE_CODE);
        networkBalanceCodes.put(US_TMOBILE6_MMC_MNC, US_TMOBILE_BALANCE_CODE);
        // US_ATANDT0 is put with US_ATANDT0_BALANCE_CODE. Every other AT&T key below uses
        // US_ATANDT_BALANCE_CODE.
        networkBalanceCodes.put(US_ATANDT0_MMC_MNC, US_ATANDT0_BALANCE_CODE);
        // This is the second put of "310490". It replaces the T-Mobile value with
        // US_ATANDT_BALANCE_CODE.
        networkBalanceCodes.put(US_ATANDT1_MMC_MNC, US_ATANDT_BALANCE_CODE);
        networkBalanceCodes.put(US_ATANDT2_MMC_MNC, US_ATANDT_BALANCE_CODE);
        // This is the third and last put of "310490", with the same value as the previous one.
        // After this line the lookup for that key returns US_ATANDT_BALANCE_CODE.
        networkBalanceCodes.put(US_ATANDT3_MMC_MNC, US_ATANDT_BALANCE_CODE);
        networkBalanceCodes.put(US_ATANDT4_MMC_MNC, US_ATANDT_BALANCE_CODE);
        networkBalanceCodes.put(US_ATANDT5_MMC_MNC, US_ATANDT_BALANCE_CODE);
        networkBalanceCodes.put(US_ATANDT6_MMC_MNC, US_ATANDT_BALANCE_CODE);
        // Mid-Tex's "311000" has six characters, like the other 311 keys. Its value has the same
        // text as US_ATANDT0's.
        networkBalanceCodes.put(US_MIDTEX_MMC_MNC, US_MIDTEX_BALANCE_CODE);
        // Romania => Orange, Vodafone
        networkBalanceCodes.put(RO_ORANGE_MMC_MNC, RO_ORANGE_BALANCE_CODE);
        networkBalanceCodes.put(RO_VODAFONE_MMC_MNC, RO_VODAFONE_BALANCE_CODE);
        // Sweden => TELE2 AB
        networkBalanceCodes.put(SE_TELE2_MMC_MNC, SE_TELE2_BALANCE_CODE);
        // Ireland => Meteor, O2
        networkBalanceCodes.put(IE_METEOR_MMC_MNC, IE_METEOR_BALANCE_CODE);
        networkBalanceCodes.put(IE_O2_MMC_MNC, IE_O2_BALANCE_CODE);
        // Russia => Tele2 Russia, Beeline, MTS, Megafon, Utel
        networkBalanceCodes.put(RU_TELE2_MMC_MNC, RU_TELE2_BALANCE_CODE);
        networkBalanceCodes.put(RU_BEELINE_MMC_MNC, RU_BEELINE_BALANCE_CODE);
        networkBalanceCodes.put(RU_MTS_MMC_MNC, RU_MTS_BALANCE_CODE);
        networkBalanceCodes.put(RU_MEGAFON_MMC_MNC, RU_MEGAFON_BALANCE_CODE);
        networkBalanceCodes.put(RU_UTEL_MMC_MNC, RU_UTEL_BALANCE_CODE);
        networkBalanceCodes.put(RU_UTEL2_MMC_MNC, RU_UTEL2_BALANCE_CODE);
        // France => Orange*3, SFR*3, Bouygues Telecom*3
        networkBalanceCodes.put(FR_ORANGE1_MMC_MNC, FR_ORANGE_BALANCE_CODE);
        networkBalanceCodes.put(FR_ORANGE2_MMC_MNC, FR_ORANGE_BALANCE_CODE);
        networkBalanceCodes.put(FR_ORANGE3_MMC_MNC, FR_ORANGE_BALANCE_CODE);
        // The SFR keys map to a plain digit string. A caller gets it back unchanged and must
        // handle it alongside the star-and-hash values.
        networkBalanceCodes.put(FR_SFR1_MMC_MNC, FR_SFR_BALANCE_CODE);
        networkBalanceCodes.put(FR_SFR2_MMC_MNC, FR_SFR_BALANCE_CODE);
        networkBalanceCodes.put(FR_SFR3_MMC_MNC, FR_SFR_BALANCE_CODE);
        networkBalanceCodes.put(FR_BOUYGUES1_MMC_MNC, FR_BOUYGUES_BALANCE_CODE);
        networkBalanceCodes.put(FR_BOUYGUES2_MMC_MNC, FR_BOUYGUES_BALANCE_CODE);
        networkBalanceCodes.put(FR_BOUYGUES3_MMC_MNC, FR_BOUYGUES_BALANCE_CODE);
        // Poland => Plus GSM, ERA GSM, Orange
        networkBalanceCodes.put(PL_PLUS_MMC_MNC, PL_PLUS_BALANCE_CODE);
        networkBalanceCodes.put(PL_ERA_MMC_MNC, PL_ERA_BALANCE_CODE);
        networkBalanceCodes.put(PL_ORANGE_MMC_MNC, PL_ORANGE_BALANCE_CODE);
        // UK => O2*3, T-Mobile
        networkBalanceCodes.put(UK_O21_MMC_MNC, UK_O2_BALANCE_CODE);
        networkBalanceCodes.put(UK_O22_MMC_MNC, UK_O2_BALANCE_CODE);
        networkBalanceCodes.put(UK_O23_MMC_MNC, UK_O2_BALANCE_CODE);
        networkBalanceCodes.put(UK_TMOBILE_MMC_MNC, UK_TMOBILE_BALANCE_CODE);
        // Bulgaria => M-Tel Mobile
        networkBalanceCodes.put(BG_MTEL_MMC_MNC, BG_MTEL_BALANCE_CODE);
        // Latvia => LMT, Tele2
        networkBalanceCodes.put(LV_LMT_MMC_MNC, LV_LMT_BALANCE_CODE);
        // The Latvian keys differ only in their last digit and map to different values, so a
        // one-digit typo in a key would silently return the other operator's string.
        networkBalanceCodes.put(LV_TELE2_MMC_MNC, LV_TELE2_BALANCE_CODE);
        // Belgium => Proximus, Base, Mobistar
        networkBalanceCodes.put(BE_PROXIMUS_MMC_MNC, BE_PROXIMUS_BALANCE_CODE);
        networkBalanceCodes.put(BE_BASE_MMC_MNC, BE_BASE_BALANCE_CODE);
        networkBalanceCodes.put(BE_MOBISTAR_MMC_MNC, BE_MOBISTAR_BALANCE_CODE);
        // India => Vodafone
        networkBalanceCodes.put(IN_VODAFONE_MMC_MNC, IN_VODAFONE_BALANCE_CODE);
        // Croatia => T-Mobile
        networkBalanceCodes.put(HR_TMOBILE_MMC_MNC, HR_TMOBILE_BALANCE_CODE);
        // Ukraine => MTS, Kyivstar, Life
        networkBalanceCodes.put(UA_MTS_MMC_MNC, UA_MTS_BALANCE_CODE);
        // Kyivstar and Life share the same text "*111#" through separate constants. MTS uses its
        // own, longer string.
        networkBalanceCodes.put(UA_KYIVSTAR_MMC_MNC, UA_KYIVSTAR_BALANCE_CODE);
        networkBalanceCodes.put(UA_LIFE_MMC_MNC, UA_LIFE_BALANCE_CODE);
        // Thailand => AIS
        networkBalanceCodes.put(TH_AIS_MMC_MNC, TH_AIS_BALANCE_CODE);
        // Jordan => Orange
        networkBalanceCodes.put(JO_ORANGE_MMC_MNC, JO_ORANGE_BALANCE_CODE);
        // Belarus => Utel, Life, Velcom
        networkBalanceCodes.put(BY_UTEL_MMC_MNC, BY_UTEL_BALANCE_CODE);
        // Utel and Life use two constants with identical text. Velcom's string differs, having an
        // extra star before the hash.
        networkBalanceCodes.put(BY_LIFE_MMC_MNC, BY_LIFE_BALANCE_CODE);
        networkBalanceCodes.put(BY_VELCOM_MMC_MNC, BY_VELCOM_BALANCE_CODE);
        // Italy => TIM, Wind, Vodafone
        networkBalanceCodes.put(IT_TIM_MMC_MNC, IT_TIM_BALANCE_CODE);
        networkBalanceCodes.put(IT_WIND_MMC_MNC, IT_WIND_BALANCE_CODE);
        networkBalanceCodes.put(IT_VODAFONE_MMC_MNC, IT_VODAFONE_BALANCE_CODE);
        // Norway => NetCom
        networkBalanceCodes.put(NO_NETCOM_MMC_MNC, NO_NETCOM_BALANCE_CODE);
        // Switzerland => Sunrise
        networkBalanceCodes.put(CH_SUNRISE_MMC_MNC, CH_SUNRISE_BALANCE_CODE);
        // Kazahstan => Beeline
        networkBalanceCodes.put(KZ_BEELINE_MMC_MNC, KZ_BEELINE_BALANCE_CODE);
        // Canada => Rogers
        networkBalanceCodes.put(CA_ROGERS_MMC_MNC, CA_ROGERS_BALANCE_CODE);
        // Azerbaijan => Bakcell
        networkBalanceCodes.put(AZ_BAKCELL_MMC_MNC, AZ_BAKCELL_BALANCE_CODE);
        // South Africa => Vodacom
        networkBalanceCodes.put(ZA_VODACOM_MMC_MNC, ZA_VODACOM_BALANCE_CODE);
        // Georgia => Geocel, Beeline
        networkBalanceCodes.put(GE_GEOCELL_MMC_MNC, GE_GEOCELL_BALANCE_CODE);
        // The two Georgian keys map to different strings, and the Beeline one has several
        // star-separated parts.
        networkBalanceCodes.put(GE_BEELINE_MMC_MNC, GE_BEELINE_BALANCE_CODE);
        // Turkey => Turkcell
        networkBalanceCodes.put(TR_TURKCELL_MMC_MNC, TR_TURKCELL_BALANCE_CODE);
        // Dominican Republic => Orange
        networkBalanceCodes.put(DO_ORANGE_MMC_MNC, DO_ORANGE_BALANCE_CODE);
        // Uzbekistan => MTS
        networkBalanceCodes.put(UZ_MTS_MMC_MNC, UZ_MTS_BALANCE_CODE);
        // Malta => Vodafone
        networkBalanceCodes.put(MT_VODAFONE_MMC_MNC, MT_VODAFONE_BALANCE_CODE);
        // Germany => E-Plus
        networkBalanceCodes.put(DE_EPLUS_MMC_MNC, DE_EPLUS_BALANCE_CODE);
        // Moldova => MOLDCELL
        networkBalanceCodes.put(MD_MOLDCELL_MMC_MNC, MD_MOLDCELL_BALANCE_CODE);
        // Egypt => Vodafone
        networkBalanceCodes.put(EG_VODAFONE_MMC_MNC, EG_VODAFONE_BALANCE_CODE);
        // UAE => du
        networkBalanceCodes.put(AE_DU_MMC_MNC, AE_DU_BALANCE_CODE);
        // Qatar => Vodafone
        networkBalanceCodes.put(QA_VODAFONE_MMC_MNC, QA_VODAFONE_BALANCE_CODE);
    }

    /**
     * Gets the USSD code for the specified carrier.
     *
     * @param mccMnc The carrier MCC and MNC.
     * @return  The USSD code for the specified carrier, or null if there's no such entry.
     */
    public String getUssdCodeForCarrier(String mccMnc) {
        // Hashtable.get compares the whole key with equals, so the argument must match a stored
        // key exactly, including its length. A key that is not in the table, or any key before
        // insertCodes has run, yields null. Passing null throws NullPointerException, because
        // Hashtable rejects null keys.
        return networkBalanceCodes.get(mccMnc);
    }
}
