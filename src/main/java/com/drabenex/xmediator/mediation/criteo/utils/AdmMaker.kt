/*
 * Builds the bid_adm markup from Criteo targeting values by dropping the crt_displayUrl value into
 * a script template that writes a script tag loading that URL.
 */
package com.drabenex.xmediator.mediation.criteo.utils

class AdmMaker(private val customTargeting: Map<String,String>) {

    private val mraidTemplate: String = """<script type="text/javascript">
    function write(html) {
        document.open();
        document.write(html);
        document.close();
    }
     write("<scr" + "ipt type='text/javascript' src='{url}'></scr" + "ipt>");
</script>""".trimIndent()

    val adm: Map<String,String> get() = mapOf(Pair("bid_adm",mraid))

    private val mraid: String get() = mraidTemplate.replace("{url}", getSafe("crt_displayUrl"))

    /**
     * A missing key gives an empty string, so the template still renders, with an empty script
     * src.
     */
    private fun getSafe(key: String): String = customTargeting[key] ?: ""
}

fun HashMap<String,String>.toAdm() : Map<String,String> {
    return AdmMaker(this).adm
}
