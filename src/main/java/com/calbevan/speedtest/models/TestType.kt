package com.calbevan.speedtest.models

/** Direction of a speed-test transfer. */
enum class TestType {
    DOWNLOAD,
    UPLOAD
}
