package app.spotify.music

/** The application: Hilt builds the root component in its base class. */
class MyApplication : Hilt_MyApplication()
