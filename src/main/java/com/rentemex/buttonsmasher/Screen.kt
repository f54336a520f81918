/*
 * Lists the destinations the app can switch between, one constant for each screen.
 */
package com.rentemex.buttonsmasher

enum class Screen {
    MainMenu,
    Game,
    Settings,
    Auth,
    Profile,
    Leaderboard,
    Store,
    CashManagement,
    Search,
    AdminVerification,
    Admin,
    Learning,
    Debug,
    UpdateLog,
    Events,
    PurchaseManagement,
    ButtonAi,
    ParentalControlsManagement,
    MyStats
}
