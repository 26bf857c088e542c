UPDATE HBRConfig SET ConfigValue = '7' WHERE ConfigKey = 'DB Version'
;
