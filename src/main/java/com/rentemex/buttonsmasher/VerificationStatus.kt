/*
 * Lists the three states an admin check passes through: still verifying, failed and succeeded.
 */
package com.rentemex.buttonsmasher

/** States of the admin check in AdminVerificationScreen. */
enum class VerificationStatus {
    VERIFYING,
    FAILED,
    SUCCESS
}
