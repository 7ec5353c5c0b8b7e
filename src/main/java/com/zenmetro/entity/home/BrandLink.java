package com.zenmetro.entity.home;

import java.io.Serializable;

public class BrandLink implements Serializable {
}
