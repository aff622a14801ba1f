/*
 * Sign-in methods. logout and onSignClicked look them up with valueOf, which needs the exact name
 * and throws for any other string.
 */
package app.bridge

enum class SignInProvider { Google, Facebook, CustomToken }
