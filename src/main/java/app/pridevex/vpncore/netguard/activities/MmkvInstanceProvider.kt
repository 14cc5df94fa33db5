/*
 * Each call opens an MMKV store in multi-process mode, letting several processes of the app read
 * and write it.
 */
package app.pridevex.vpncore.netguard.activities

import com.tencent.mmkv.MMKV

import unnamed.StringDecoder

object MmkvInstanceProvider : () -> MMKV {
    override fun invoke(): MMKV = MMKV.mmkvWithID(StringDecoder.decode("", ""), MMKV.MULTI_PROCESS_MODE)
}
