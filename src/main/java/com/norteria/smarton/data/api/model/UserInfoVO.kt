/*
 * Plain mutable holder of five user string fields, each defaulting to empty.
 */
package com.norteria.smarton.data.api.model

class UserInfoVO {
    var id: String = ""
    var n_id: String = ""
    var nickname: String = ""
    var accnt_id: String = ""
    var corp: String = ""
}
