package com.rallevex.portalmobile.entity.event

//刷新公司
class SwitchCompanyEvent {
}
