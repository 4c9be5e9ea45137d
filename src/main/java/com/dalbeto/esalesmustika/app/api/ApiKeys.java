package com.dalbeto.esalesmustika.app.api;

public final class ApiKeys {
    /** Parameter key yang menyatakan id proses */
    public static String procIdParam = "xs_procid";

    /** Parameter key yang menyatakan key */
    public static String keyParam = "xs_key";

    /** Parameter key yang menyatakan metalog */
    public static String metaLogParam = "xs_metalog";

    /** Parameter key yang menyatakan kode error */
    public static String errCodeParam = "xs_errcode";

    /** Parameter key yang menyatakan deskripsi error */
    public static String errDescParam = "xs_errdesc";

    public static String errExCodeParam = "xs_errexcode";

    public static String errExDescParam = "xs_errexdesc";

    /** Parameter key yang menyatakan kode api */
    public static String apiCodeParam = "xs_apicode";

    /** Parameter key yang menyatakan kode description api */
    public static String apiDescParam = "xs_apidesc";

    /** Parameter key yang menyatakan id bridge */
    public static String bridgeIdParam = "xs_bridgeid";

    /** Parameter key yang menyatakan id client */
    public static String clientIdParam = "xs_clientid";

    /** Parameter key yang berisi informasi */
    public static String infoParam = "xs_info";

    public static String tidParam = "xs_tid";

    public static String pidParam = "xl_pid";

    public static String bidParam = "xl_bid";

    public static String t1Param = "xl_t1";

    /** Parameter key yang menyatakan query set */
    public static String querySetParam = "xo_queryset";

    /** Parameter key yang menyatakan SMS list */
    public static String smsSetParam = "xo_smsset";

    /** Parameter key yang menyatakan data */
    public static String dataParam = "xo_data";

    public static String mmDataParam="xo_mmdata";

    /** Parameter key yang menyatakan baris baru */
    public static String newLineParam = "xl_newline";
}
