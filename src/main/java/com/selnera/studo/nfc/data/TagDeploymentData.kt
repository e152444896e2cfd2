package com.selnera.studo.nfc.data

/**
 * What an admin scan copies for deploying a tag: its application id and the Base64 public keys of
 * slots 1 to 10.
 */
data class TagDeploymentData(
    val applicationId: String,
    val publicKey1: String,
    val publicKey2: String,
    val publicKey3: String,
    val publicKey4: String,
    val publicKey5: String,
    val publicKey6: String,
    val publicKey7: String,
    val publicKey8: String,
    val publicKey9: String,
    val publicKey10: String,
)
