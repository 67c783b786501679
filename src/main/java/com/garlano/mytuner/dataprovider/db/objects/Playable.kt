package com.garlano.mytuner.dataprovider.db.objects

abstract class Playable {
    abstract val title: String
    abstract val imageURL: String
}
