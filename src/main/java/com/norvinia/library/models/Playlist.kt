package com.norvinia.library.models

data class Playlist(val id: Int, val name: String, val bursts: List<Burst>)
