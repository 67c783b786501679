package com.garlano.mytuner.dataprovider.db.objects

class Radio(
    val id: Long,
    override val title: String,
    override val imageURL: String
) : Playable()
