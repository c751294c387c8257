package util

import account.Account

/** What the details screen's content learns of the signed-in user. */
data class UserInfo(val email: String)

fun toUserInfo(account: Any): UserInfo = UserInfo((account as Account).email)
